/*
 * Reports a serialization failure, which carries no operation id, to this sub-machine's super
 * machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processSerializationFailure() {
    this.superMachine.process(SerializationFailure)
}
