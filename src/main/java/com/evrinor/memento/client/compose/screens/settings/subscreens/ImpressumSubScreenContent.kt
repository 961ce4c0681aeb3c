/*
 * Shows the impressum settings page: a title row and the impressum content rendered as Markdown,
 * where in the small layout a back arrow appears and tapping the row switches the shared settings
 * state back to the selection screen.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import com.evrinor.common.client.compose.Markdown
import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen
import com.evrinor.memento.common.localization.MementoStrings

@Composable
fun ImpressumSubScreenContent(settingsScreenStateMutable: MutableState<MementoSettingsScreenState>, isSmall: Boolean = false) {
    // Padding is applied before widthIn, so the 100–816 dp limit applies to the content inside the
    // 24 dp start inset, giving a total width of up to 840 dp.
    Column(modifier = Modifier.padding(start = 24.dp, top = 24.dp).widthIn(min = 100.dp, max = 816.dp)) {
        // The state holder passed in on first composition is kept across recompositions
        var settingsScreenState by remember { settingsScreenStateMutable }
        Row(
            modifier = Modifier.clickable {
                if (isSmall) {
                    // copy keeps every other field of the settings state and changes only the
                    // current screen.
                    val newSettingScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
                    // Assigning through the delegate writes to the caller's MutableState, so
                    // composables reading it recompose and show the selection screen.
                    settingsScreenState = newSettingScreenState
                }

            },
            verticalAlignment = Alignment.CenterVertically,
        ){
            // The back arrow appears only when the row click can navigate.
            if (isSmall) {
                Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                    modifier = Modifier.padding(end = 16.dp).sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                )
            }

            Text(MementoStrings.impressumStrings.title, color = EvriNorColors.Primary800.composeColor(), style = EvriNorTextStyles.h4)
        }
        Column(modifier = Modifier.padding(top = 16.dp)) {
            // The content string is passed through Markdown rather than Text, so its markup is
            // rendered.
            Markdown(MementoStrings.impressumStrings.content)
        }
    }
}
