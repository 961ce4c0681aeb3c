/*
 * Shows notifications plus a full-screen, fading progress panel that lists running and completed
 * operations from every sub-machine state that tracks operations. Each recomposition reads
 * appState, gathers the operation trackers and merges their maps. A shared progress-card state
 * decides whether the panel is visible, and tapping the panel writes show = false back to that
 * state.
 */
package com.evrinor.common.client.compose.overlay

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evrinor.common.client.compose.overlay.notifications.NotificationUI
import com.evrinor.common.client.compose.overlay.operations.ProgressCard
import com.evrinor.common.statemachine.HasOperations
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SubMachineOperationTracking
import com.evrinor.common.statemachine.SuperState

@Composable
fun Overlay(appState: State<SuperState>) {
    val showProgressBoxMutable = OverlayProviders.progressCardStateExtractor()
    // remember keeps the first object the extractor returned, so a different object returned on a
    // later recomposition is ignored.
    var showProgressBox by remember {
        showProgressBoxMutable
    }

    // Passed with a null indication below, so tapping the panel shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    val listOfSubmachineOperations: List<SubMachineOperationTracking<*>> =
        appState.value.submachineStates.flatMap {
            val subMachineState = it.value
            // Sub-machine states without HasOperations add nothing.
            if (subMachineState is HasOperations<*, *>) {
                listOf(subMachineState.operations)
            } else {
                listOf()
            }
        }

    val runningOperationsTotalMap: Map<UInt, OperationDescription> = listOfSubmachineOperations
        .map {
            it.runningOperationsMap
        }
        .fold(emptyMap<UInt, OperationDescription>()) { total, next ->
            (total + next)
        }

    val completedOperationsTotalMap: Map<UInt, Triple<OperationDescription, OperationStatus, String>> = listOfSubmachineOperations
        .map {
            it.completedOperationsMap
        }
        .fold(emptyMap<UInt, Triple<OperationDescription, OperationStatus, String>>()) { total, next ->
            (total + next)
        }

    NotificationUI(
        appState
    )

    AnimatedVisibility(
        visible = showProgressBox.show,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column(
            modifier = Modifier
            .fillMaxSize()
                .clickable(interactionSource, null) { showProgressBox = showProgressBox.copy(show = false) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ProgressCard(runningOperationsTotalMap, completedOperationsTotalMap)
        }
    }
}
