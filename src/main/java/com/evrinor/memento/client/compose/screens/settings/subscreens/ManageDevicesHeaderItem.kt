/*
 * Renders the header at the top of a lazy device-management list: a tappable row with a tinted
 * back arrow and the title, followed by an explanation text. Its only state is the settings screen
 * MutableState shared with its creator, and the row's click handler writes to it to send the user
 * back to the selection subscreen.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

/**
 * Because the MutableState is shared with the settings screen, assigning a new copy to it causes
 * the screens that read it to recompose.
 */
class ManageDevicesHeaderItem(
    private val settingsScreenState: MutableState<MementoSettingsScreenState>
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        with(item) {
            // Tapping anywhere on the row, not only the arrow, replaces the state with a copy
            // whose currentScreen is SELECTION, leaving other fields untouched.
            Row(
                modifier = Modifier.clickable(onClick = {
                    settingsScreenState.value =
                        settingsScreenState.value.copy(currentScreen = SubSettingsScreen.SELECTION)
                }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow's height is capped at 24dp, and its 16dp end padding separates it from
                // the title. It is tinted with Shade600.
                Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.mementoLogo.description(),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                )
                Text(
                    text = MementoStrings.mementoDeviceManagementStrings.title,
                    style = EvriNorTextStyles.h4,
                    color = EvriNorColors.Primary800.composeColor()
                )
            }
            // The explanation sits outside the clickable Row, so tapping it leaves the screen
            // state unchanged. Its 40dp bottom padding spaces it from whatever content follows.
            Text(
                text = MementoStrings.mementoDeviceManagementStrings.explanation,
                modifier = Modifier.padding(bottom = 40.dp)
            )
        }
    }
}
