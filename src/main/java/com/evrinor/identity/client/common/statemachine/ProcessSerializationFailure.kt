/*
 * Passes the SerializationFailure object, built with no arguments, to superMachine's process call.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine<*>.processSerializationFailure() {
    this.superMachine.process(SerializationFailure)
}
