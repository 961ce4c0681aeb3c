/*
 * Builds a bottom-aligned notification list from a SuperState by gathering completed operations
 * and ad hoc notifications, keyed by id, from each submachine state that implements HasOperations.
 * Ids already present when the composable first runs are remembered as shown, so each
 * recomposition offers only ids that have appeared since then. The id lists, lookup maps, styles
 * and remembered sets all go to LazyColumnContent, which renders the rows. Two extension functions
 * map an OperationStatus to its localized label and to a NotificationType.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.HasOperations
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import kotlinx.datetime.Instant

/**
 * Generates notifications from a SuperState
 */
@Composable
fun NotificationUI(
    state: State<SuperState>,
    notificationStyles: NotificationStyles =
        NotificationStyles()
) {



    // Seeded once from the completed operations present at first composition, with no showToUser
    // filter, and kept across recompositions and saved state, so operations that finished before
    // this UI appeared are never offered as new.
    val shownIds = rememberSaveable {
        state.value.submachineStates.values.flatMap { substate ->
            when (substate) {
                is HasOperations<*, *> -> {
                    // Wrapping operations in a one-element list yields a list of key sets, which
                    // the flatten below merges across all substates.
                    listOf(substate.operations).map { it.completedOperationsMap.keys }
                }
                else -> {
                    listOf()
                }
            }
        }.flatten().map { it.toInt() }.toMutableSet()
    }

    // Recomputed on every recomposition, and only operations whose description passes showToUser
    // are candidates.
    val newIds = state.value.submachineStates.values.flatMap { substate ->
        when (substate) {
            is HasOperations<*, *> -> {
                listOf(substate.operations).map {
                    it.completedOperationsMap.filter {entry ->
                        entry.value.first.showToUser()
                    }.keys
                }
            }
            else -> {
                listOf()
            }
        }
    }.flatten().map { it.toInt() }.toMutableSet()

    // Merges every substate's map with +, so if two substates share an id, the entry from the
    // later substate wins.
    val allOperations = state.value.submachineStates.values.flatMap { substate ->
        when (substate) {
            is HasOperations<*, *> -> {
                listOf(substate.operations.completedOperationsMap)
            }
            else -> {
                listOf(mapOf())
            }
        }
    }.fold(mapOf<UInt, Triple<OperationDescription, OperationStatus, String>>()) { acc, map ->
        acc + map
    }

    // Set difference keeps only unseen ids, for example shownIds {1, 2} and newIds {2, 3} give
    // [3].
    val idsToShow = (newIds - shownIds).toList()

    idsToShow.forEach {
        println("SHOW NEW ID $idsToShow")
    }


    // Uses the same first-composition seeding for ad hoc notifications, which have no showToUser
    // filter.
    val shownAdHocIds = rememberSaveable {
        state.value.submachineStates.values.flatMap { substate ->
            when (substate) {
                is HasOperations<*, *> -> {
                    listOf(substate.operations).map {
                        it.adHocNotifications.keys
                    }
                }
                else -> {
                    listOf()
                }
            }
        }.flatten().map { it.toInt() }.toMutableSet()
    }

    val newAdHocIds = state.value.submachineStates.values.flatMap { substate ->
        when (substate) {
            is HasOperations<*, *> -> {
                listOf(substate.operations).map {
                    it.adHocNotifications.keys
                }
            }
            else -> {
                listOf()
            }
        }
    }.flatten().map { it.toInt() }.toMutableSet()

    // Maps each id to its message text and timestamp, merged the same way as allOperations.
    val allAdHocNotifications = state.value.submachineStates.values.flatMap { substate ->
        when (substate) {
            is HasOperations<*, *> -> {
                listOf(substate.operations.adHocNotifications)
            }
            else -> {
                listOf(mapOf())
            }
        }
    }.fold(mapOf<UInt, Pair<String, Instant>>()) { acc, map ->
        acc + map
    }

    val adHocIdsToShow = (newAdHocIds - shownAdHocIds).toList()


    // BottomCenter alignment places the list at the bottom of the full-size box, and the
    // BoxWithConstraints scope is passed on as this.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The id lists and the ad hoc map are passed as fresh mutable copies, while shownIds and
        // shownAdHocIds are passed as the remembered sets themselves.
        LazyColumn(
            content = LazyColumnContent(
                idsToShow.toMutableList(),
                adHocIdsToShow.toMutableList(),
                allOperations,
                this,
                notificationStyles,
                shownIds,
                allAdHocNotifications.toMutableMap(),
                shownAdHocIds
            )
        )
    }
}

/**
 * Exhaustive over the three statuses and returns the localized word from commonStrings, so adding
 * a status requires a branch here and in toNotificationType.
 */
fun OperationStatus.description(): String {
    return when (this) {
        OperationStatus.SUCCESS -> {
            EvriNorStrings.commonStrings.succeeded
        }

        OperationStatus.FAILURE -> {
            EvriNorStrings.commonStrings.failed
        }

        OperationStatus.CANCELLED -> {
            EvriNorStrings.commonStrings.cancelled
        }
    }
}

/**
 * Cancelled operations are shown as information rather than as errors.
 */
fun OperationStatus.toNotificationType(): NotificationType {
    return when (this) {
        OperationStatus.SUCCESS -> {
            NotificationType.SUCCESS
        }

        OperationStatus.FAILURE -> {
            NotificationType.ERROR
        }

        OperationStatus.CANCELLED -> {
            NotificationType.INFORMATION
        }
    }
}
