/*
 * Hands a SerializationFailure event, which carries no operation id, to the superMachine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processSerializationFailure() {
    superMachine.process(SerializationFailure)
}
