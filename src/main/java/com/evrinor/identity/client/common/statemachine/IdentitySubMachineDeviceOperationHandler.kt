/*
 * Handles the device-related actions of the identity sub-machine by turning each request into a
 * tracked operation and each outcome into a state update. A request action (GetUsersDevices,
 * RenameDevice, RemoveDevice) registers an operation in substate.operations, hands its use case to
 * launchUseCaseAndHandleExceptions together with a failure handler, and returns the state with
 * that operation still open. The launched block later sends a Success or Failure action back
 * through superMachine.process, carrying the same operationId, and that action completes the
 * operation by id. Rename and remove successes also dispatch GetUsersDevices again so the device
 * list is reloaded. RequestNewTicket refreshes the current device's ticket without registering an
 * operation.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase

@OptIn(ExperimentalUnsignedTypes::class)
suspend fun IdentitySubMachine.handleDeviceOperationAction(
    superstate: SuperState,
    substate: IdentityState,
    identityAction: IdentityDeviceOperationAction,
): IdentityState {
    // The when is used as an expression and has no else branch, so every subtype of
    // IdentityDeviceOperationAction needs its own branch here.
    return when (identityAction) {
        is GetUsersDevices -> {
            // addOperation returns the updated operation list and the new id. Both blocks below
            // capture that id, so the later result action completes exactly this operation.
            val (newOperations, operationId) = substate.operations.addOperation(IdentityOperationType.GETTING_ALL_DEVICES)

            // Every path that does not throw ends in GetUsersDevicesFailure carrying the exception
            // message. A union with none of its three exceptions set throws before that action is
            // sent.
            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = { useCaseUnionException: UseCaseUnionException ->
                when {
                    useCaseUnionException.useCaseException != null -> {
                        // Only GetDevicesUseCase exceptions are handled in this branch.
                        // UserDoesntExist additionally launches processResetDevice in the
                        // sub-machine scope, separately from the failure action.
                        when (val it = useCaseUnionException.useCaseException!! as GetDevicesUseCase.GetDevicesUseCaseExceptions) {
                            is GetDevicesUseCase.UserDoesntExist -> launchInSubMachineScope {
                                processResetDevice()
                            }
                        }
                        //We don't know the data now, lets return empty list
                        listOf<UserDevice>()
                    }
                    useCaseUnionException.commonClientException != null -> {
                        val it = useCaseUnionException.commonClientException!!
                        //We don't know the data now, lets return empty list
                        listOf<UserDevice>()
                    }
                    useCaseUnionException.commonServerException != null -> {
                        val it = useCaseUnionException.commonServerException!!
                        //We don't know the data now, lets return empty list
                        listOf<UserDevice>()
                    }
                    else -> throw RuntimeException("Unexpected!")
                }
                superMachine.process(GetUsersDevicesFailure(operationId = operationId, failureReason = useCaseUnionException.message))
            }
            // GetUsersDevicesSuccess is dispatched only after requestDeviceList returns. If that
            // call throws, the success action is skipped.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                val userDeviceList = getDeviceUseCase.requestDeviceList()
                superMachine.process(
                    GetUsersDevicesSuccess(
                        devices = userDeviceList,
                        operationId = operationId
                    )
                )
            }

            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = useCaseExecutionBlock,
                failureHandlerBlock = failureHandlerBlock
            )
            // The returned state shows the operation as pending. Its completion arrives later as a
            // separate action.
            return substate.copy(operations = newOperations)
        }
        is GetUsersDevicesSuccess -> {
            // The fetched list replaces the stored device list entirely, and the operation is
            // closed with the localized success message.
            substate.copy(
                userDevices = identityAction.devices,
                operations = substate.operations.completeOperation(operationId = identityAction.operationId, OperationStatus.SUCCESS, EvriNorStrings.commonStrings.success)
            )
        }
        is GetUsersDevicesFailure -> {
            // A failed fetch clears the stored devices instead of keeping the previous list. A
            // null failureReason is recorded as "Unknown".
            substate.copy(
                userDevices = listOf<UserDevice>(),
                operations = substate.operations.completeOperation(
                    operationId = identityAction.operationId, OperationStatus.FAILURE,
                    message = identityAction.failureReason ?: "Unknown"
                )
            )
        }
        is RenameDevice -> {
            val (newOperations, operationId) = substate.operations.addOperation(IdentityOperationType.MODIFYING_DEVICE)

            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = { useCaseUnionExceptions: UseCaseUnionException ->
                superMachine.process(RenameDeviceFailure(
                    failureReason = useCaseUnionExceptions.message,
                    operationId = operationId
                ))
            }
            // The rename happens through modifyDeviceUseCase first. Only when the renamed device
            // is the current one is the locally held device replaced with the returned copy.
            // provideCurrentDevice must return non-null here, otherwise the !! throws and the
            // success action is never sent.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                val modifiedDevice = modifyDeviceUseCase.renameDevice(
                    deviceId = identityAction.deviceId,
                    newName = identityAction.newName
                )
                val currentDevice = clientKeyManagement.provideCurrentDevice()!!
                if (identityAction.deviceId == currentDevice.deviceId) {
                    clientKeyManagement.updateDevice(modifiedDevice)
                }
                superMachine.process(
                    RenameDeviceSuccess(
                        operationId = operationId
                    )
                )
            }

            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = useCaseExecutionBlock,
                failureHandlerBlock = failureHandlerBlock
            )
            return substate.copy(operations = newOperations)
        }
        is RenameDeviceSuccess -> {
            // The reload is dispatched from its own launch rather than processed inside this call.
            // The resulting GetUsersDevices registers its own GETTING_ALL_DEVICES operation.
            launchInSubMachineScope {
                superMachine.process(GetUsersDevices)
            }
            substate.copy(
                operations = substate.operations.completeOperation(operationId = identityAction.operationId,
                    OperationStatus.SUCCESS, message = EvriNorStrings.commonStrings.success
                )
            )
        }
        is RenameDeviceFailure -> {
            // A null failure reason is replaced with a rename-specific fallback message.
            substate.copy(
                operations = substate.operations.completeOperation(operationId = identityAction.operationId,
                    OperationStatus.FAILURE, message = identityAction.failureReason ?: "Unknown failure when renaming device")
            )
        }
        is RemoveDevice -> {
            val (newOperations, operationId) = substate.operations.addOperation(IdentityOperationType.REMOVING_DEVICE)

            // Only the exception message is forwarded. The exception type is not examined for
            // removals.
            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = { useCaseUnionException: UseCaseUnionException ->
                superMachine.process(
                    RemoveDeviceFailure(
                        operationId = operationId,
                        failureReason = useCaseUnionException.message
                    )
                )
            }
            // RemoveDeviceSuccess is sent only after removeDevice returns without throwing.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                modifyDeviceUseCase.removeDevice(deviceId = identityAction.deviceId)
                superMachine.process(
                    RemoveDeviceSuccess(
                        operationId = operationId
                    )
                )
            }

            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = useCaseExecutionBlock,
                failureHandlerBlock = failureHandlerBlock
            )
            return substate.copy(operations = newOperations)

        }
        is RemoveDeviceSuccess -> {
            // The same reload as after a rename, so the removed device disappears from userDevices
            // once GetUsersDevicesSuccess arrives.
            launchInSubMachineScope {
                superMachine.process(GetUsersDevices)
            }
            substate.copy(
                operations = substate.operations.completeOperation(
                    operationId = identityAction.operationId,
                    OperationStatus.SUCCESS,
                    message = EvriNorStrings.commonStrings.success
                )
            )
        }
        is RemoveDeviceFailure -> {
            // A null failure reason is replaced with a removal-specific fallback message.
            substate.copy(
                operations = substate.operations.completeOperation(operationId = identityAction.operationId, status = OperationStatus.FAILURE,
                    message = identityAction.failureReason ?: "Unknown failure when removing device")
            )
        }
        // RequestNewTicket is matched by equality rather than with is, so it is a single object.
        RequestNewTicket -> {
            // getException unwraps whichever exception the union carries. Network, general server
            // and device-removed exceptions are ignored without any state change.
            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = {
                when (val ex = it.getException()) {
                    is RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseExceptions -> {
                        when (ex) {
                            is RefreshEvriNorTicketUseCase.StoredDeviceMismatchException -> {
                                TODO()
                            }
                            is RefreshEvriNorTicketUseCase.UserDoesntExist -> {
                                TODO()
                            }
                            is RefreshEvriNorTicketUseCase.UserLockedOrBanned -> {
                                TODO()
                            }
                        }
                    }
                    is CommonClientException.NetworkException,
                    is CommonServerException.GeneralServerException,
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        // Nothing to do for these
                    }
                    else -> {
                        // Any exception not listed above is rethrown from the failure handler.
                        throw ex
                    }
                }
            }

            // The block requests a new ticket for the current device and stores the returned
            // device's ticket through clientKeyManagement. It dispatches no action on success.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                val device = clientKeyManagement.provideCurrentDevice()!!
                val updatedDevice = clientRefreshEvriNorTicketUseCase.requestNewEvriNorTicket(requestorDevice = device)
                clientKeyManagement.updateEvriNorTicket(updatedDevice)
            }
            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = useCaseExecutionBlock,
                failureHandlerBlock = failureHandlerBlock
            )
            // No operation was added, so the state is returned as it came in, whatever the
            // refresh's outcome.
            return substate
        }
    }
}
