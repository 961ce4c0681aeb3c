/*
 * Turns a UseCaseUnionException from the onboarding package check into an AddDeviceRequestFailed
 * event on the parent machine, tagged with the held operation id. Causes are checked in a fixed
 * order: use-case, then common client, then common server. The first cause that is set decides the
 * outcome, and unmatched cases are thrown back to the caller.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase

class OnboardingPackageCheckerJobExceptionHandler(
    val machine: IdentitySubMachine,
    val operationId: UInt
) {
    suspend operator fun invoke(exception: UseCaseUnionException) {
        val unionCause = exception.useCaseException
        // Because the use-case cause is checked first, the client and server causes are never
        // consulted when it is set.
        if (unionCause != null) {
            // Only add-device use case exceptions are expected here
            unionCause as AddDeviceUseCase.AddDeviceUseCaseException
            // The branch is chosen by getException(), not by unionCause; a device id mismatch maps
            // to SERVER_PROBLEM, a missing exchange point to WRONG_CODE.
            when (exception.getException()) {
                is AddDeviceUseCase.DeviceIdMismatchException -> {
                    machine.superMachine.process(
                        AddDeviceRequestFailed(
                            operationId,
                            exception.message!!,
                            AddingDeviceFailure.SERVER_PROBLEM
                        )
                    )
                }
                is AddDeviceUseCase.ExchangePointDoesntExist -> {
                    machine.superMachine.process(
                        AddDeviceRequestFailed(
                            operationId,
                            exception.message!!,
                            AddingDeviceFailure.WRONG_CODE
                        )
                    )
                }
                else -> {
                    // Any other add-device error propagates unchanged.
                    throw exception
                }
            }

        } else if (exception.commonClientException != null) {
            // Client and server causes both map to SERVER_PROBLEM.
            machine.superMachine.process(
                AddDeviceRequestFailed(
                    operationId,
                    exception.message!!,
                    AddingDeviceFailure.SERVER_PROBLEM
                )
            )
        } else if (exception.commonServerException != null) {
            machine.superMachine.process(
                AddDeviceRequestFailed(
                    operationId,
                    exception.message!!,
                    AddingDeviceFailure.SERVER_PROBLEM
                )
            )
        } else {
            // With no cause set, a generic RuntimeException replaces the original exception.
            throw RuntimeException("Unexpected!")
        }
    }
}
