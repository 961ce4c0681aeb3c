/*
 * Converts a failed add-device result into state machine events. A device-limit error also shows
 * its message to the user, and every case that does not throw then sends AddDeviceRequestFailed
 * with SERVER_PROBLEM to the super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase

internal suspend fun IdentitySubMachine.handleAddDeviceException(operationId: UInt, exception: UseCaseUnionException) {
    when (exception.useCaseException) {
        null -> {
            // The client exception is consulted only when no use-case exception is set.
            when (exception.commonClientException) {
                is CommonClientException.NetworkException -> {}
                null -> {
                    when (exception.commonServerException) {
                        is CommonServerException.GeneralServerException -> {}
                        // When no use-case, client or server exception is set, this throws, and no
                        // failure event is sent.
                        null -> throw RuntimeException("Unexpected!")
                        else -> {}
                    }
                }
                else -> {}
            }
        }
        else -> {
            // The cast requires any use-case exception here to be an AddDeviceUseCaseException, or
            // it throws ClassCastException.
            when (val it = exception.useCaseException as AddDeviceUseCase.AddDeviceUseCaseException) {
                is AddDeviceUseCase.DeviceLimitReached -> {
                    // Only DeviceLimitReached shows a message; other add-device errors go straight
                    // to the failure event.
                    launchInSubMachineScope {
                        superMachine.process(ShowAdHocMessage(it.message))
                    }

                }
                else -> {}
            }
        }
    }
    // This requires exception.message to be non-null.
    superMachine.process(
        AddDeviceRequestFailed(
            operationId,
            exception.message!!,
            AddingDeviceFailure.SERVER_PROBLEM
        )
    )


}
