/*
 * Forwards a serialization failure event from a sub machine to its super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendSerializationFailure() {
    this.superMachine.process(SerializationFailure)
}
