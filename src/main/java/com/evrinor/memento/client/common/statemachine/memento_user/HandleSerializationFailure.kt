/*
 * Reports a serialization failure by having the sub-machine's superMachine process the
 * SerializationFailure event.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun handleSerializationFailure(machine: SubMachine<*>) {
    machine.superMachine.process(SerializationFailure)
}
