/*
 * Same forwarding as processSerializationFailure: the SerializationFailure event goes straight to
 * the superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processSerializationFailureOnTwelve() {
    superMachine.process(SerializationFailure)
}
