/*
 * Reports every UseCaseUnionException to the sub-machine's parent as AddDeviceRequestFailed with
 * SERVER_PROBLEM, the operation id and the exception's message, without inspecting its cause.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException

class OnboardingPackageCheckerJobServerFailureHandler(
    val subMachine: IdentitySubMachine,
    val operationId: UInt
) {
    suspend operator fun invoke(exception: UseCaseUnionException) {
        subMachine.superMachine.process(
                AddDeviceRequestFailed(operationId,
                        exception.message!!,
                        AddingDeviceFailure.SERVER_PROBLEM))

    }
}
