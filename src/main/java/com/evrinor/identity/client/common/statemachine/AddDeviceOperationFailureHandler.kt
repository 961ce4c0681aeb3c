/*
 * Sends the parent machine a server-problem add-device failure for a use-case failure, tagged with
 * an operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException

internal class AddDeviceOperationFailureHandler(private val subMachine: IdentitySubMachine, private val operationId: UInt) {
    suspend operator fun invoke(exception: UseCaseUnionException) {
        // The id is fixed when the handler is built, not read from state when the failure arrives.
        subMachine.superMachine.process(AddDeviceRequestFailed(operationId,  exception.message!!, AddingDeviceFailure.SERVER_PROBLEM))

    }
}
