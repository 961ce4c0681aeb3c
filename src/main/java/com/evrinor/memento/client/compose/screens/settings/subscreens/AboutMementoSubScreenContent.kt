/*
 * Renders the about subscreen of the settings screen: a header row with the title, then a version
 * line and the body text, in a column padded at the start and top and capped at 816dp wide. In the
 * small layout the header gets a left arrow, and tapping the row writes a new settings state built
 * by copy with SubSettingsScreen.SELECTION as its first argument.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen
import com.evrinor.memento.common.localization.MementoStrings

@Composable
internal fun AboutMementoSubScreenContent(settingsScreenStateMutable: MutableState<MementoSettingsScreenState>, isSmall: Boolean = false) {
    Column(modifier = Modifier.padding(start = 24.dp, top = 24.dp).widthIn(min = 100.dp, max = 816.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Reads and writes through this delegate go straight to the caller's MutableState, so the
        // assignment in the click handler recomposes whatever else observes that state.
        var settingsScreenState by remember { settingsScreenStateMutable }
        // The row is always clickable, but the handler changes state only when isSmall is true; in
        // the wide layout a tap does nothing.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
            modifier = Modifier.clickable { if (isSmall) settingsScreenState = settingsScreenState.copy(SubSettingsScreen.SELECTION) } ) {
            // The arrow shows only in the small layout, which is the one case where tapping the
            // row acts.
            if (isSmall) {
                Image(
                    modifier = Modifier.padding(end = 16.dp).sizeIn(maxHeight = 24.dp),
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                )
            }
            Text(MementoStrings.aboutMementoStrings.title, style = EvriNorTextStyles.h4, color = EvriNorColors.Primary800.composeColor())
        }
        Text(MementoStrings.aboutMementoStrings.version, style = EvriNorTextStyles.bodyXSmall, color = EvriNorColors.Shade900.composeColor(), modifier = Modifier.padding(top = 32.dp))

        // With no style or colour given, this text uses the surrounding default text style and
        // content colour.
        Text(MementoStrings.aboutMementoStrings.aboutText, modifier = Modifier.padding(top = 16.dp))
    }
}
