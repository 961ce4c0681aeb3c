/*
 * Renders the privacy policy settings subscreen: a header row with the policy title, then the
 * policy text as markdown in a scrolling column. On small layouts the header also shows a back
 * arrow, and tapping the header writes a copy of the shared settings state with
 * SubSettingsScreen.SELECTION, so whatever observes that MutableState can switch screens. The
 * body's single scroll state is moved both by verticalScroll and by a draggable that forwards drag
 * deltas to it.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.Markdown
import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.common.legal.PrivacyPolicy
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen

@Composable
fun PrivacyPolicySubScreenContent(settingsScreenStateMutable: MutableState<MementoSettingsScreenState>, isSmall: Boolean = false) {
    // remember has no key, so the MutableState passed on first composition is kept and written to
    // on every later recomposition.
    val settingsScreenState = remember { settingsScreenStateMutable }
    // Content is inset 24dp at start and top and kept between 100dp and 816dp wide.
    Column(
        modifier = Modifier
            .padding(start = 24.dp, top = 24.dp)
            .widthIn(100.dp, 816.dp),
    ) {
        Row(
            modifier = Modifier.clickable {
                if (isSmall) {
                    // Only the first copy parameter is replaced; all other settings state fields
                    // are carried over unchanged.
                    settingsScreenState.value = settingsScreenState.value.copy(SubSettingsScreen.SELECTION)
                }
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The arrow appears under the same condition as the click action, so on large layouts
            // the row is clickable but changes nothing.
            if (isSmall) {
                Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                    modifier = Modifier.padding(end = 16.dp).sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor()),
                )
            }
            Text(
                text = PrivacyPolicy.title,
                color = EvriNorColors.Primary800.composeColor(),
                style = EvriNorTextStyles.h4,
            )
        }
        val privacyScrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .padding(16.dp)
                .verticalScroll(privacyScrollState)
                .draggable(
                    state = rememberDraggableState {
                        // The drag delta is negated: a 30px downward drag dispatches -30, moving
                        // the content with the finger; the consumed amount returned is ignored.
                        privacyScrollState.dispatchRawDelta(-1f * it)
                    },
                    orientation = Orientation.Vertical,
                ),
        ) {
            Markdown(PrivacyPolicy.content)
        }
    }
}
