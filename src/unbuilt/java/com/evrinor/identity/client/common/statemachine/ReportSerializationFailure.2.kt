/*
 * Lets a sub-machine report a serialization failure by forwarding SerializationFailure to its
 * super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.reportSerializationFailure() {
    superMachine.process(SerializationFailure)
}
