/*
 * Forwards a serialization failure event to the owning super machine.
 */
package com.evrinor.common.statemachine

internal suspend fun serializationFailureNotice(machine: SubMachine<*>) {
    machine.superMachine.process(SerializationFailure)
}
