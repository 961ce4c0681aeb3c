/*
 * Renders ProgressCard headless with two running uploads and one completed one, clicks chosen
 * nodes, and checks which actions are sent. The communicator only appends actions to a list, so
 * the card's output is observed without any state machine running. The init block sets up
 * localization and the text font, which the card's strings and text styles read when it composes.
 */
package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.StateMachineCommunicator
import com.evrinor.common.client.compose.stateMachineCommunicatorLocal
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.localization.EvrinorLocalizedStringProvider
import com.evrinor.common.localization.initializeLocalization
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.CancelOperation
import com.evrinor.common.statemachine.ClearCompletedOperations
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.utils.locale.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.Instant

class ProgressCardTest {

    init {
        initializeLocalization(EvrinorLocalizedStringProvider(), Locale("en_US"))
        EvriNorTextStyles.evrinorFont = FontFamily.Default
    }

    /**
     * A minimal OperationDescription whose every text is its name and which is always cancellable,
     * so only the running/completed split decides where a cancel button appears.
     */
    private class Upload(val name: String, override val timeStarted: Instant) : OperationDescription {
        override fun operationTypeDescription() = name
        override fun operationTypeIcon() = EvriNorDrawables.operationsIcon
        override fun description() = name
        override fun notificationContent() = name
        override fun isCancellable() = true
    }

    /** Renders the card headless, clicks the centre of every node [pick] selects, returns the actions sent. */
    private fun clickAll(pick: (SemanticsNode) -> Boolean): List<Action> {
        // Distinct start times fix the order of the running operations; the completed one is the
        // newest of the three.
        val older = Upload("older", Instant.fromEpochSeconds(1_000))
        val newer = Upload("newer", Instant.fromEpochSeconds(2_000))
        val done = Upload("done", Instant.fromEpochSeconds(3_000))
        val sent = mutableListOf<Action>()
        val scene = ImageComposeScene(1000, 900, Density(1f)) {
            CompositionLocalProvider(stateMachineCommunicatorLocal provides StateMachineCommunicator { sent += it }) {
                // The id 3_000_000_000 is above Int.MAX_VALUE but fits a UInt, so the expected
                // CancelOperation shows the id passes through without a signed conversion. Each
                // completed entry holds its description, status and message.
                ProgressCard(
                    mapOf(7u to older, 3_000_000_000u to newer),
                    mapOf(5u to Triple(done, OperationStatus.SUCCESS, "ok"))
                )
            }
        }
        try {
            scene.render()
            val targets = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }
                .filter(pick).sortedBy { it.boundsInRoot.top }
            for (node in targets) {
                // A press and a release at the node's centre count as one click; rendering after
                // each click lets the card recompose before the next one.
                scene.sendPointerEvent(PointerEventType.Press, node.boundsInRoot.center)
                scene.sendPointerEvent(PointerEventType.Release, node.boundsInRoot.center)
                scene.render()
            }
        } finally {
            scene.close()
        }
        return sent
    }

    @Test
    fun cancelReachesEachRunningOperationAndNoCompletedOne() {
        val exit = EvriNorDrawables.exitIcon.description()
        // getOrElseNullable yields null for nodes without a content description; the filter keeps
        // nodes whose descriptions include the exit icon's.
        val sent = clickAll { exit in (it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } ?: emptyList()) }
        // Running operations are listed newest first; the completed one offers no cancel button.
        assertEquals(listOf<Action>(CancelOperation(3_000_000_000u), CancelOperation(7u)), sent)
    }

    @Test
    fun tidyUpHistoryClearsCompletedOperations() {
        val label = EvriNorStrings.progressCardStrings.removeFinishedOperations
        // Nodes are matched on exact text, and the single label click must produce exactly one
        // clear action.
        val sent = clickAll { node ->
            node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { it.text == label } == true
        }
        assertEquals(listOf<Action>(ClearCompletedOperations), sent)
    }
}
