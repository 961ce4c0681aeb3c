/*
 * Reports a failed key check as AddDeviceRequestFailed with SERVER_PROBLEM, using the
 * ExchangePointCreated operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException

internal suspend fun IdentitySubMachine.reportCheckForNewDeviceKeysFailure(identityAction: IdentityAddingNewDeviceAction, exception: UseCaseUnionException) {
    superMachine.process(AddDeviceRequestFailed((identityAction as ExchangePointCreated).operationId, exception.message!!, AddingDeviceFailure.SERVER_PROBLEM))
}
