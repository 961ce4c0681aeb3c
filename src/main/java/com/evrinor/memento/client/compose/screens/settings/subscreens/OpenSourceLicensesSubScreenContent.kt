/*
 * Shows the open-source licences page inside the settings screen. It has a header row with the
 * licences title and a scrollable Markdown body. On small layouts the header also shows a back
 * arrow, and tapping the header writes SubSettingsScreen.SELECTION into the shared settings state
 * to return to the selection list. A single scroll state drives both the verticalScroll modifier
 * and the drag handler, so both move the same offset.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.Markdown
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.legal.OpenSourceLicences
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen

/**
 * isSmall defaults to false, which gives the wide layout: no back arrow, and the header tap does
 * nothing.
 */
@Composable
fun OpenSourceLicencesSubScreenContent(settingsScreenStateMutable: MutableState<MementoSettingsScreenState>, isSmall: Boolean = false) {
    // Delegating to the caller's MutableState means writes here update the shared settings state,
    // so the parent screen sees currentScreen changes.
    var settingsScreenState by remember { settingsScreenStateMutable }
    // Padding is applied only at the start and top, and the width is held between 100dp and 816dp,
    // so the text column stops widening on large screens.
    Column(
        Modifier
            .padding(
                start = 24.dp,
                top = 24.dp
            )
            .widthIn(
                min = 100.dp,
                max = 816.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The clickable modifier is always attached, but the handler acts only when isSmall is
        // true, so the tap is a no-op on wide layouts.
        Row(Modifier.clickable {
            if (isSmall) {
                // Only currentScreen changes; copy keeps every other field of the settings state as it
                // was.
                settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
            }
        }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The arrow appears under the same isSmall check as the click handler, so a visible
            // arrow always means the header can navigate back.
            if (isSmall) {
                Image(
                    IdentityDrawables.arrowLeftLarge.asPainter(),
                    IdentityDrawables.arrowLeftLarge.description(),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                )
            }
            Text(OpenSourceLicences.title, color = EvriNorColors.Primary800.composeColor(), style = EvriNorTextStyles.h4)
        }
        // Sharing this state lets a drag and a normal scroll gesture change the same scroll
        // position.
        val termsScrollState = rememberScrollState()
        Column(
            Modifier
                .padding(16.dp)
                .verticalScroll(termsScrollState)
                // Dragging scrolls the licence text in the drag direction
                .draggable(
                    state = rememberDraggableState {
                        // The delta is negated so the content follows the finger: dragging down by
                        // 30px gives it = 30, and dispatching -30 moves the scroll position 30px
                        // back toward the top.
                        termsScrollState.dispatchRawDelta(it * -1)
                    },
                    orientation = Orientation.Vertical
                ),
            Arrangement.Top,
            Alignment.Start
        ) {
            Markdown(content = OpenSourceLicences.licences)
        }
    }
}
