/*
 * Renders the progress card body as a Compose panel: a localized title, a header button that sends
 * a clear-completed action through processAction, and a lazy list of operations. The caller owns
 * both the LazyListState that holds the list's scroll position and the DraggableState that
 * receives vertical drag deltas, so the caller decides how a drag turns into scrolling.
 * progressCardItems builds the list content as a LazyListScope lambda that emits running
 * operations before completed ones. Each item is keyed by its UInt id converted to Long, so items
 * keep their identity when the lists change between recompositions.
 */
package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus

/**
 * Draws the progress card as a fixed-height surface panel with a title, a "tidy up history"
 * button and one scrollable list of running and completed operations.
 */
@Composable
internal fun ProgressCardContent(
    verticalDraggableState: DraggableState,
    progressCardLazyListState: LazyListState,
    processAction: (Action) -> Unit,
    runningOperations: List<Pair<UInt, OperationDescription>>,
    completedOperations: List<Pair<UInt, Triple<OperationDescription, OperationStatus, String>>>
) {
    // The outer column fixes the card at 624.dp tall and paints the theme surface color; because
    // the padding sits on the inner column, the background still reaches the card edges.
    Column(
        modifier = Modifier
            .height(624.dp)
            .background(MaterialTheme.colors.surface)
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            Text(
                text = EvriNorStrings.progressCardStrings.progressCardTitle,
                color = EvriNorColors.Shade500.composeColor(),
                style = EvriNorTextStyles.h4
            )

            // Filling the width and arranging at End pushes the button to the right edge, and the
            // 40.dp height with vertical centering keeps the header row a constant size whatever
            // the label's text metrics.
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // "Tidy up history" clears the completed operations; running ones stay.
                TextButton(
                    onClick = ClearCompletedOperationsClick(processAction),
                    content = ProgressCardSlots.removeFinishedOperationsLabel
                )
            }

            // The draggable modifier only reports vertical drag deltas to verticalDraggableState
            // and does not scroll the list itself, while the scroll position lives in
            // progressCardLazyListState. Items are keyed by operation id across both lists, so an
            // id that appears twice, or in both running and completed, gives a duplicate key,
            // which LazyColumn rejects at runtime.
            LazyColumn(
                modifier = Modifier
                    .draggable(
                        state = verticalDraggableState,
                        orientation = Orientation.Vertical,
                    ),
                state = progressCardLazyListState,
                content = progressCardItems(
                    runningOperations = runningOperations,
                    completedOperations = completedOperations,
                )
            )

        }

    }


}

/**
 * Running operations first, then completed ones, each keyed by its operation id.
 */
internal fun progressCardItems(
    runningOperations: List<Pair<UInt, OperationDescription>>,
    completedOperations: List<Pair<UInt, Triple<OperationDescription, OperationStatus, String>>>
): LazyListScope.() -> Unit = {
    items(runningOperations, key = { it.first.toLong() }) { (operationId, operationDescription) ->
        ProgressItem(operationId, operationDescription)
    }
    items(completedOperations, key = { it.first.toLong() }) { (operationId, operation) ->
        ProgressItem(operationId, operation.first, operation.second)
    }
}
