/*
 * Reports a SerializationFailure, which carries no operation id, to this sub-machine's super
 * machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendSerializationFailure() {
    superMachine.process(SerializationFailure)
}
