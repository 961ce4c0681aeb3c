/*
 * Reports a serialization failure by passing SerializationFailure, with no operation id, to the
 * super machine's process call.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

class ProcessSerializationFailure(private val subMachine: SubMachine<*>) {
    suspend fun run() {
        subMachine.superMachine.process(SerializationFailure)
    }
}
