/*
 * Sends superMachine the SerializationFailure event, which carries no operation id, unlike network
 * and server failures.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.SerializationFailureHandler() {
    superMachine.process(SerializationFailure)
}
