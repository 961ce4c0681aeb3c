/*
 * Forwards the SerializationFailure event to the sub machine's super machine for processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

internal suspend fun serializationFailure(machine: SubMachine) {
    machine.superMachine.process(SerializationFailure)
}
