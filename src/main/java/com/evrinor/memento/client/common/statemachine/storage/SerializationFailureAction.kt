/*
 * Reports a serialization failure from a sub-machine to its parent machine as an argument-free
 * event.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

class SerializationFailureAction(val subMachine: SubMachine<*>) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(SerializationFailure)
    }
}
