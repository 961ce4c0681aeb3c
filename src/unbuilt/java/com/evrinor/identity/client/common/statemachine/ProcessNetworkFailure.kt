/*
 * Puts a non-null operationId into a NetworkFailure event and passes it to superMachine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine.processNetworkFailure(operationId: UInt) {
    this.superMachine.process(NetworkFailure(operationId))
}
