/*
 * Reports a use-case failure to the parent machine as a server-problem add-device failure under
 * the substate's pending operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException

internal class AddDeviceServerProblemHandler(private val subMachine: IdentitySubMachine, private val substate: IdentityState) {
    suspend operator fun invoke(exception: UseCaseUnionException) {
        // addingDeviceState is read only at call time, so it must still be set then; a null makes
        // !! throw.
        subMachine.superMachine.process(AddDeviceRequestFailed(substate.addingDeviceState!!.operationsId,  exception.message!!, AddingDeviceFailure.SERVER_PROBLEM))
    }
}
