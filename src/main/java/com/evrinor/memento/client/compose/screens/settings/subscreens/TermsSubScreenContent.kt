/*
 * Renders the terms page of the settings area as a header row with the terms title above a
 * scrolling Markdown body of the terms text. In compact layouts the header also shows a back
 * arrow. Tapping the header then writes into the settings screen state the caller passed in, which
 * switches the current sub screen back to the selection list. The body scrolls through the normal
 * vertical scroll and also through an extra drag handler, and both move one scroll state.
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
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.common.legal.Terms
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen

/**
 * When isSmall keeps its default of false, the header has no arrow and tapping it changes nothing.
 */
@Composable
fun TermsSubScreenContent(
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>,
    isSmall: Boolean = false,
) {
    Column(
        modifier = Modifier
            .padding(start = 24.dp, top = 24.dp)
            .widthIn(min = 100.dp, max = 816.dp)

        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // remember hands back the passed MutableState itself, so assigning through this delegate
        // writes straight into the caller's state object.
        var settingsScreenState by remember { settingsScreenStateMutable }
        Row (
            modifier = Modifier.clickable {
                if (isSmall) {
                    // copy keeps every other field of the state and replaces only currentScreen,
                    // so anything reading that state recomposes onto the selection list.
                    settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
                }
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isSmall) {
                androidx.compose.foundation.Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                    modifier = Modifier.padding(end = 16.dp).sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor)
                )
            }
            Text(
                text = Terms.title,
                color = EvriNorColors.Primary800.composeColor,
                style = EvriNorTextStyles.h4
            )
        }
        // verticalScroll and the drag handler below both use this one state, so touch scrolling
        // and dragging move the same offset.
        val termsScrollState = rememberScrollState()
        // The drag handler feeds the negated delta into the scroll state with no fling. A 30 px
        // downward drag gives a delta of 30 and dispatches -30, which lowers the offset by 30 but
        // never below 0.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .verticalScroll(
                    termsScrollState,
                )
                .draggable(
                    state = rememberDraggableState { delta ->
                        // Dragging down scrolls the content up
                        termsScrollState.dispatchRawDelta(-1 * delta)
                    },
                    orientation = Orientation.Vertical
                )
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Markdown(
                Terms.content
            )
        }
    }
}
