package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedCancelTransfer
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

// Shows the problems of a transfer with a header, a scrollable problem list and ways to cancel the transfer.
@Composable
fun TransferProblemList(
    problemListKey: UInt,
    fileProblemList: List<UIFileActionProblem>,
    isSource: Boolean
) {
    // This is the callback into the state machine. Every user action from this panel is dispatched
    // through it.
    val processAction: (Action) -> Unit = communicator()

    // The header text is the only part of the panel that differs between source-side and
    // destination-side problems.
    val s = if (isSource) {
        MementoStrings.mementoFileBrowserScreenStrings.sourceProblems
    } else {
        MementoStrings.mementoFileBrowserScreenStrings.destinationProblems
    }
    // The panel has a fixed 464 by 328 dp size. SpaceBetween pins the header to the top and the
    // cancel row to the bottom, with the list in between.
    Column(
        modifier = Modifier
            .height(464.dp)
            .width(328.dp)
            .clip(ShapeUtil.roundedCornerShape)
            .background(MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp).clip(ShapeUtil.roundedCornerShape).padding(
                    start = 24.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = s,
                    modifier = Modifier.padding(end = 24.dp),
                    style = EvriNorTextStyles.h4,
                    color = MementoColors.Shade500.composeColor(),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The lambda is remembered per processAction and problemListKey. The icon's click
                // handler keeps the same identity across recompositions and only changes when the
                // target transfer or the dispatcher changes.
                val cancelFromIcon = remember(
                    processAction,
                    problemListKey,
                ) {
                    {
                        // Closing the panel from the icon sends the same cancel action as the
                        // button below. Dismissing the problem list means cancelling the transfer
                        // identified by problemListKey.
                        processAction(UserRequestedCancelTransfer(problemListKey))
                    }
                }
                Image(
                    painter = MementoDrawables.exitIcon.asPainter(),
                    contentDescription = MementoDrawables.exitIcon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically).padding(end = 16.dp)
                        .clickable(onClick = cancelFromIcon),
                    colorFilter = ColorFilter.tint(
                        MementoColors.Shade900.composeColor()
                    ),
                )
            }
        }

        Text(
            MementoStrings.mementoFileBrowserScreenStrings.seemsToBeAProblem,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 8.dp)
        )

        val fileLazyColumnState = rememberLazyListState()

        // Drag deltas are turned into list scrolling by hand: a drag of 10 px scrolls the list by
        // -27 px, so finger movement is amplified 2.7 times. The sign is flipped so that dragging
        // down moves the content down, toward earlier items.
        val verticalDraggableState = rememberDraggableState { delta ->
            // Each drag event scrolls the list at once by its amplified delta, so consecutive
            // deltas add up during a fast drag.
            fileLazyColumnState.dispatchRawDelta(-delta*2.7f)
        }
        // The list area takes 70 percent of the panel's height. The header and the 64 dp button
        // row keep visible space even when the problem list is long.
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).fillMaxHeight(0.7f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(top = 8.dp)
                    .draggable(
                        state = verticalDraggableState,
                        orientation = Orientation.Vertical,
                    ),
                state = fileLazyColumnState,
            ) {
                // Each problem is drawn with its error message. An empty list renders an empty scroll
                // area.
                itemsIndexed(fileProblemList) { _, fileProblem ->
                    FileItemWithBackground(fileProblem, true)
                }
            }
        }
        Row(
            modifier = Modifier.height(64.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // This is kept separate from cancelFromIcon but remembered on the same keys. Both
            // controls dispatch an identical UserRequestedCancelTransfer for this list's key.
            val cancelFromButton = remember(
                processAction,
                problemListKey,
            ) {
                {
                    processAction(UserRequestedCancelTransfer(problemListKey))
                }
            }
            Button(
                onClick = cancelFromButton,
                modifier = Modifier.padding(end = 24.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = MementoColors.Primary500.composeColor())

            ) {
                Text( MementoStrings.mementoFileBrowserScreenStrings.cancelTransfer, style = EvriNorTextStyles.bodyBold)
            }

        }
    }
}
