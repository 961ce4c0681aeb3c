/*
 * Turns a use-case failure into an add-device failure event for the parent machine, always classed
 * as a server problem.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException

internal class AddDeviceFailureHandler(private val subMachine: IdentitySubMachine, private val substate: IdentityState) {
    suspend operator fun invoke(exception: UseCaseUnionException) {
        // Needs a non-null addingDeviceState and exception message; if either is null, !! throws.
        subMachine.superMachine.process(AddDeviceRequestFailed(substate.addingDeviceState!!.operationsId,  exception.message!!, AddingDeviceFailure.SERVER_PROBLEM))
    }
}
