/*
 * Holds a state machine's name, status and per-submachine states as a serializable value;
 * prepareForTransport hands out a shallow data-class copy, and diff encodes both sides to JSON
 * objects and wraps their comparison in start and end markers.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.logging.Diffable
import com.evrinor.utils.logging.diffJson
import com.evrinor.utils.logging.compareJsonObjects
import com.evrinor.utils.threads.PortalTransportable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
public data class SuperState(val stateMachineName: String,
                             val status: StateMachineStatus = StateMachineStatus.INITIALIZED,
                             val submachineStates: Map<String, State> = mapOf()) : PortalTransportable<SuperState>, Diffable<SuperState> {
    override fun prepareForTransport(): SuperState {
        // The copy shares the same submachineStates map instance.
        return copy()
    }

    override fun diff(other: SuperState, indent: Int): String {

        // The other state is the left side and this is the right, so the diff reads from other to
        // this.
        val leftJson = diffJson.encodeToJsonElement(SuperState.serializer(), other)
        val rightJson = diffJson.encodeToJsonElement(SuperState.serializer(), this)
        if (leftJson is JsonObject && rightJson is JsonObject) {
            return buildString {
                appendLine(other::class.simpleName!!)
                appendLine("======= DIFF START =======")
                val diff = compareJsonObjects(leftJson, rightJson, 0)
                appendLine("Diff: $diff")
                appendLine("======= DIFF END   =======")
            }
        } else {
            // Reached when either encoding is not a JSON object.
            throw RuntimeException("Cant diff")
        }
    }

}
