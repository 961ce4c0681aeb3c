/*
 * Drives the add-device exchange for both the device that adds and the new device, mapping each
 * IdentityAddingNewDeviceAction onto a new IdentityState. Most branches start a background job
 * through launchUseCaseAndHandleExceptions and return at once. When a job finishes, it feeds the
 * next action back through superMachine.process, so one flow runs as a chain of handler calls. The
 * adder side runs AdderSideStartAddingDeviceUsingExchangePoint, then ExchangePointCreated;
 * separately, RequestAddNewDevice leads to DeviceSuccessfullyAdded, then
 * AdderSideNewDevicePrepared, then AdderSideAddedOnboardingPackage. The new device runs
 * NewDeviceSideStartExchangeByAddingDeviceCredentials, then NewDeviceReadyToSync and
 * NewDeviceOnboardingDone, while addingDeviceState holds the code, keys, jobs and operation id the
 * steps share.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlin.jvm.internal.Ref

/**
 * Returns the next substate and never changes the given one; the side effects are the launched
 * jobs. A job reads the substate captured when it was launched, not any later state.
 */
internal suspend fun IdentitySubMachine.handleAddingNewDevice(
    superstate: SuperState,
    substate: IdentityState,
    identityAction: IdentityAddingNewDeviceAction
): IdentityState {
    // The subject is bound to action so each is-branch can read that action's fields through a
    // smart cast.
    val nextState = when (val action = identityAction) {
        AdderSideStartAddingDeviceUsingExchangePoint -> {
            val operationId: UniqueOperationId
            // addOperation returns the updated operations and the new operation's id as a Pair;
            // the id is captured by the job so its result or failure can name this operation.
            val operationsState = substate.operations.addOperation(IdentityOperationType.EXCHANGING_DEVICE_INFORMATION)
            val operationsStateAfterAddingOperationStarted = operationsState.first
            operationId = operationsState.second

            // The job is kept in the substate so that AdderSideAbortAddingDeviceUsingExchangePoint
            // can cancel it if it is still running.
            val creatingExchangePointJob = launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = {
                    val exchangePointCode: String = addDeviceUseCase.requestExchangePointCreation()!!
                    superMachine.process(
                        ExchangePointCreated(
                            operationId = operationId,
                            exchangePointCode = exchangePointCode
                        )
                    )
                },
                failureHandlerBlock = { AddDeviceOperationFailureHandler(this, operationId)(it) }
            )

            // The operation stays running until ExchangePointCreated or the failure handler
            // reports on it.
            substate.copy(
                creatingExchangePointJob = creatingExchangePointJob,
                operations = operationsStateAfterAddingOperationStarted
            )
        }

        is ExchangePointCreated -> {
            // The checker job is stored as addingDeviceState.checkerJob, which is where an abort
            // looks for it to cancel it.
            val checkForNewDeviceKeysJob  = launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = {
                    checkForNewDeviceKeys(identityAction =  action )
                },
                failureHandlerBlock = { reportCheckForNewDeviceKeysFailure(action, it) }
            )
            // The exchange operation is marked successful once the point exists, before any new
            // device has joined; later failures reach it again by its id in
            // addingDeviceState.operationsId.
            val operationsAfterCompletion = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.SUCCESS,
                message = EvriNorStrings.commonStrings.success
            )
            // A fresh AddingDeviceState replaces any earlier one, with isNewDevice false to mark
            // the adder side.
            substate.copy(
                operations = operationsAfterCompletion,
                addingDeviceState = AddingDeviceState(
                    isNewDevice = false,
                    exchangePointCode = action.exchangePointCode,
                    currentStep = ExchangePointStep.POINT_CREATED_AND_ADDER_CREDENTIALS_PROVIDED,
                    operationsId = action.operationId,
                    checkerJob = checkForNewDeviceKeysJob
                )
            )
        }

        is AdderSideNewDevicePrepared -> {
            // A cancel or failure that came first has already cleared addingDeviceState; the
            // exchange is over then, so nothing is sent and the substate stays as it is.
            val addingDeviceState = substate.addingDeviceState ?: return substate
            // The job closes over addingDeviceState as read here, before the public keys below are
            // recorded in it.
            val newDeviceTemporaryEncryptionPublicKey = action.newDeviceTemporaryEncryptionPublicKey
            // This relies on ExchangePointCreated having set the exchange point code, and on a
            // universal key set existing. If either is null, the !! throws inside the job.
            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = {
                    val exchangePointCode: ExchangePointCode = addingDeviceState.exchangePointCode!!
                    val universalKeySet = clientKeyManagement.provideUniversalKeySet()!!
                    val encryptionSecretKey = universalKeySet.encryptionKeys.secretKey
                    addDeviceUseCase.provideOnboardingPackage(
                        exchangePointCode = exchangePointCode,
                        adderEncryptionSecretKey = encryptionSecretKey,
                        newDevice = action.newDevice,
                        newDeviceEncryptionPublicKey = newDeviceTemporaryEncryptionPublicKey
                    )
                    superMachine.process(AdderSideAddedOnboardingPackage)
                },
                failureHandlerBlock = { AddDeviceFailureHandler(this, substate)(it) }
            )

            // Only the new device's public keys are recorded; the onboarding package is sent by
            // the job above.
            substate.copy(
                addingDeviceState = addingDeviceState.copy(
                    newDeviceSignaturePublicKey = action.newDeviceSignaturePublicKey,
                    newDeviceTemporaryEncryptionPublicKey = newDeviceTemporaryEncryptionPublicKey
                )
            )
        }

        // Cancels local work first, then, if an exchange point exists, asks the server to cancel
        // and reports the end as a CANCELLED failure.
        AdderSideAbortAddingDeviceUsingExchangePoint -> {
            logger.debug("Canceling adding device as adder")
            substate.addingDeviceState?.checkerJob?.cancel()
            // A started exchange-point request is cancelled even when no addingDeviceState exists
            // yet, so a code that arrives late is never turned into ExchangePointCreated.
            substate.creatingExchangePointJob?.cancel()
            // Without addingDeviceState there is no exchange point code to cancel on the server,
            // so the substate is returned unchanged apart from the cancelled job.
            if (substate.addingDeviceState != null) {
                // AddDeviceRequestFailed with CANCELLED is sent only after cancelExchange returns;
                // that later step clears addingDeviceState.
                launchUseCaseAndHandleExceptions(
                    useCaseExecutionBlock = {
                        val exchangePointCode = substate.addingDeviceState.exchangePointCode!!
                        addDeviceUseCase.cancelExchange(exchangePointCode)
                        superMachine.process(
                            AddDeviceRequestFailed(
                                substate.addingDeviceState.operationsId,
                                "Exchange cancelled",
                                AddingDeviceFailure.CANCELLED
                            )
                        )
                    },
                    failureHandlerBlock = { AddDeviceFailureHandler(this, substate)(it) }
                )
                // Until that failure action arrives, the state is kept but marked CANCELLED.
                substate.copy(addingDeviceState = substate.addingDeviceState.copy(failure = AddingDeviceFailure.CANCELLED))
            } else {
                substate
            }
        }

        is AdderSideAddedOnboardingPackage -> substate.copy(addingDeviceState = null)

        is RequestAddNewDevice -> {
            // This operation, of type ADDING_DEVICE, is separate from the exchange operation and
            // is tracked by its own id.
            val uniqueOperationId: UniqueOperationId
            val operationsState = substate.operations.addOperation(IdentityOperationType.ADDING_DEVICE)
            val operationsStateAfterAddingOperationStarted = operationsState.first
            uniqueOperationId = operationsState.second
            // On success the created device, its signature key and its temporary encryption key
            // travel together in DeviceSuccessfullyAdded; failures go to handleAddDeviceException
            // with the same id.
            launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = {
                    val newDevice: Device = addDeviceUseCase.addDevice(
                        action.newDeviceName,
                        action.newDeviceType,
                        action.newDevicePublicKey
                    )!!
                    superMachine.process(
                        DeviceSuccessfullyAdded(
                            operationId = uniqueOperationId,
                            newDevice = newDevice,
                            newDeviceSignaturePublicKey = action.newDevicePublicKey,
                            newDeviceTemporaryEncryptionKey = action.deviceTemporaryEncryptionKey
                        )
                    )
                },
                failureHandlerBlock = { handleAddDeviceException(uniqueOperationId, it) }
            )
            substate.copy(
                operations = operationsStateAfterAddingOperationStarted
            )
        }

        is DeviceSuccessfullyAdded -> {
            // The follow-up AdderSideNewDevicePrepared is sent from a new coroutine in the
            // sub-machine scope rather than returned, and it is that action which sends the
            // onboarding package.
            launchInSubMachineScope {
                superMachine.process(
                    AdderSideNewDevicePrepared (
                        newDevice = action.newDevice,
                        newDeviceSignaturePublicKey = action.newDeviceSignaturePublicKey,
                        newDeviceTemporaryEncryptionPublicKey = action.newDeviceTemporaryEncryptionKey
                    )
                )
            }
            // The ADDING_DEVICE operation is marked successful here, before the onboarding package
            // has been delivered.
            substate.copy(
                operations = substate.operations.completeOperation(
                    operationId = action.operationId,
                    status = OperationStatus.SUCCESS,
                    message = EvriNorStrings.commonStrings.success
                )
            )

        }

        is AddDeviceRequestFailed -> {
            // Only an id still found in runningOperationsMap is completed. For example, a cancel
            // reports the exchange operation id that ExchangePointCreated already completed, and
            // in that case the operations are left as they are.
            val operations = if (substate.operations.runningOperationsMap[action.operationId] != null) {
                substate.operations.completeOperation(
                    operationId = action.operationId,
                    status = OperationStatus.FAILURE,
                    message = action.message
                )
            } else {
                substate.operations
            }
            // A cancellation adds no alert or notification. Any other failure than WRONG_CODE is
            // shown as SERVER_PROBLEM, and the ad hoc notification expires five seconds after now.
            // addingDeviceState is cleared whatever the cause.
            val cancelled = action.failure == AddingDeviceFailure.CANCELLED
            // Example: failure WRONG_CODE sets errorAlert to WRONG_SYNC_CODE and adds the
            // server-failure notification; CANCELLED keeps the old errorAlert and the operations
            // from above.
            substate.copy(
                errorAlert = if (cancelled) substate.errorAlert else if (action.failure == AddingDeviceFailure.WRONG_CODE ) RegisterOrSyncFailure.WRONG_SYNC_CODE else RegisterOrSyncFailure.SERVER_PROBLEM,
                operations = if (cancelled) operations else operations.addAdHocNotification(notificationText = EvriNorStrings.commonExceptionStrings.serverFailure, expiry = Clock.System.now() + (5.seconds)),
                addingDeviceState = null,
            )
        }

        is NewDeviceSideStartExchangeByAddingDeviceCredentials -> {
            // On the new device, the exchange operation runs for the whole onboarding and is
            // completed by NewDeviceOnboardingDone.
            val operationsState: Pair<IdentityOperationsState, UniqueOperationId> = substate.operations.addOperation(IdentityOperationType.EXCHANGING_DEVICE_INFORMATION)
            val operationsStateAfterAddingOperationStarted = operationsState.first
            val operationId: UniqueOperationId = operationsState.second
            // Both key pairs are generated fresh for each attempt. The temporary encryption pair
            // lets the adder encrypt the onboarding package to this device.
            val signatureKeyPair = CryptoSignature.generateKeyPair()
            val temporaryAsymmetricEncryptionKeys = AsymmetricAuthenticatedEncryption.generateKeyPair()
            // The outer job hands this device's keys to the adder through the exchange point code.
            // Only after that does it start the checker, whose own failures go to a separate
            // server-failure handler.
            val checkerJob  = launchUseCaseAndHandleExceptions(
                useCaseExecutionBlock = {
                    val onboardingPackage = addDeviceUseCase.getAdderAndProvideNewDeviceKeys(
                        exchangePointCode = action.exchangePointCode,
                        newDeviceName = action.newDeviceName,
                        newDeviceSignatureKeyPair = signatureKeyPair,
                        newDeviceTemporaryAsymmetricKeyPair = temporaryAsymmetricEncryptionKeys
                    )
                    val onboardingPackageRetrieved = Ref.BooleanRef()
                    launchUseCaseAndHandleExceptions(
                        useCaseExecutionBlock = {checkOnboardingPackage(
                            retrievedOnboarding = onboardingPackageRetrieved,
                            identityAction = action,
                            newDeviceTemporaryEncryptionKeyPair = temporaryAsymmetricEncryptionKeys,
                            newDeviceSignatureKeyPair = signatureKeyPair
                        ) },
                        failureHandlerBlock = { OnboardingPackageCheckerJobServerFailureHandler(this, operationId)(it) }
                    )
                },
                failureHandlerBlock = { OnboardingPackageCheckerJobExceptionHandler(this, operationId)(it) }
            )

            // The secret keys are stored as their raw data next to the public keys, so later steps
            // can decrypt the package and act as this device.
            substate.copy(
                operations = operationsStateAfterAddingOperationStarted,
                addingDeviceState = AddingDeviceState(
                    isNewDevice = true,
                    exchangePointCode = action.exchangePointCode,
                    currentStep = ExchangePointStep.NEW_DEVICE_CREDENTIALS_PROVIDED,
                    operationsId = operationId,
                    checkerJob = checkerJob,
                    newDeviceSignaturePublicKey = signatureKeyPair.publicKey,
                    newDeviceSignatureSecretKey = signatureKeyPair.secretKey.data,
                    newDeviceTemporaryEncryptionPublicKey = temporaryAsymmetricEncryptionKeys.publicKey,
                    newDeviceTemporaryEncryptionSecretKey = temporaryAsymmetricEncryptionKeys.secretKey.data
                )
            )
        }

        is NewDeviceReadyToSync -> {
            logger.debug("New device ready to sync")
            // The onboarding package stored this device's keys, so it now counts as registered.
            substate.copy(deviceRegistered = true, currentDevice = action.device)
        }
        is NewDeviceOnboardingDone -> {
            // The !! throws if addingDeviceState was already cleared, for example by an
            // AddDeviceRequestFailed that came first.
            val operationId = substate.addingDeviceState!!.operationsId
            val operationsStateAfterComplete = substate.operations.completeOperation(
                operationId = operationId,
                status = OperationStatus.SUCCESS,
                message = "ONBOARDING DONE"
            )
            // Clearing addingDeviceState ends the exchange.
            substate.copy(
                operations = operationsStateAfterComplete,
                addingDeviceState = null,
            )
    }
    }
    // Every branch except AdderSideNewDevicePrepared returns through here; that branch may return
    // the unchanged substate early.
    return nextState
}
