/*
 * Shows a top-right overlay card listing the user-visible running and completed operations, newest
 * first. Both maps become id-keyed pair lists, which are filtered and sorted before
 * ProgressCardContent renders them. The card also gets the action callback from communicator() and
 * the shared list and drag states. Vertical drags become list scrolls through coroutines launched
 * in a composition-bound scope.
 */
package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import kotlin.UInt
import kotlinx.coroutines.launch

@Composable
fun ProgressCard(
    runningOperationsMap: Map<UInt, OperationDescription>,
    completedOperationsMap: Map<UInt, Triple<OperationDescription, OperationStatus, String>>
) {

    // Each entry becomes an (id, description) pair. Pairs whose description's showToUser() is
    // false are dropped, and the rest are ordered with the latest timeStarted first.
    val runningOperations = runningOperationsMap.toList()
        .filter { (_, status) ->
            status.showToUser()
        }
        .sortedByDescending { it.second.timeStarted }
    // Only the description in each Triple decides visibility and order; status and message ride
    // along with the id.
    val completedOperations = completedOperationsMap.toList()
        .filter { (_, operationTriple) ->
            operationTriple.first.showToUser()
        }
        .sortedByDescending { it.second.first.timeStarted }

    val processAction = communicator()

    // This scope is cancelled when ProgressCard leaves composition, which also stops any scroll
    // coroutines that are still pending.
    val coroutineScope = rememberCoroutineScope()
    val progressCardLazyListState = rememberLazyListState()
    // The onDelta callback is not a suspend function, so each delta launches its own coroutine.
    // That coroutine calls progressCardScroll with the list state that ProgressCardContent also
    // receives.
    val verticalDraggableState = rememberDraggableState { delta ->
        coroutineScope.launch {
            progressCardScroll(
                progressCardLazyListState,
                delta
            )
        }
    }

    val modifier = Modifier
        .fillMaxSize()
        .padding(top = 88.dp)

    // Because fillMaxSize makes the minimum constraints equal to the maximum, setting
    // propagateMinConstraints to false stops the column from being stretched. This keeps its 472
    // dp width, which TopEnd pins to the right.
    BoxWithConstraints(
        modifier = modifier.padding(horizontal = 30.dp, vertical = 0.dp),
        contentAlignment = Alignment.TopEnd,
        propagateMinConstraints = false

    ) {

        // Disabled clickable so the card area does not react to clicks
        val clickableModifier = Modifier
            .width(472.dp)
            .clickable(enabled = false, onClick = {})

        Column(
            modifier = clickableModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Card(
                modifier = Modifier,
                shape = ShapeUtil.roundedCornerShape6dp,
                elevation = 8.dp
            ) {
                // The arguments are positional, so their order must follow ProgressCardContent's
                // parameter list.
                ProgressCardContent(
                    verticalDraggableState,
                    progressCardLazyListState,
                    processAction,
                    runningOperations,
                    completedOperations
                )
            }
        }
    }
}
