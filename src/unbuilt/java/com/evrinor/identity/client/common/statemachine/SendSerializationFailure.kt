/*
 * Sends the SerializationFailure event, which takes no arguments, to the sub-machine's super
 * machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendSerializationFailure(subMachine: SubMachine) {
    subMachine.superMachine.process(SerializationFailure)
}
