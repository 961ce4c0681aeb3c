package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.navigation.DismissWelcomeAndAddBrowser
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Reducer for the add-storage flow. It returns the next substate at once and moves slow work,
 * messages and navigation into coroutines launched in the sub machine scope, so the state update
 * itself never waits on them.
 */
internal suspend fun UserFileStorageSubMachine.handleAddingRemoteStorage (
    superstate: SuperState,
    substate: UserFileStorageState,
    action: AddStorageAction
): UserFileStorageState {
    return when(action) {
        is RequestOAuthTokenBecauseRemoteAccountIsAdded -> {
            // The limit is checked with ==, so only exactly five controllers block a new account.
            // The number shown in the message is passed as the same literal 5u.
            if (remoteStorageProvider.getAllControllers().size == 5) {
                launchInSubMachineScope {
                    superMachine.process(ShowAdHocMessage(MementoStrings.mementoAddRemoteStorageStrings.accountLimitReached(5u)))
                }
                return substate
            }
            // singleOrNull gives null when two or more records match as well as when none match.
            // So only exactly one matching provider and username pair counts as already
            // registered.
            val remoteStorageAlreadyRegisteredBeforeGettingToken = remoteStorageProvider.getAllControllers().singleOrNull {
                val record = remoteStorageProvider.getCurrentRecordForStorageController(it.storageId)
                record.storageType == action.supportedRemoteStorageProvider &&
                        record.remoteStorageUserId == action.username
            }
            if (remoteStorageAlreadyRegisteredBeforeGettingToken != null) {
                launchInSubMachineScope {
                    superMachine.process(ShowAdHocMessage(MementoStrings.mementoAddRemoteStorageStrings.alreadyPresent("${action.supportedRemoteStorageProvider} ${action.username}")))
                }
                return substate
            }



            // The operation is recorded before the token request starts. Its id is handed to the
            // block so that the later success or failure action can complete this same operation.
            val (operationsWithNewOperation, operationId) = substate.operations.addOperation(AddingRemoteStorageOperation(action.supportedRemoteStorageProvider.name))
            handleAddingRemoteStorage(action, operationId)
            return substate.copy(operations = operationsWithNewOperation)
        }
        is RequestLocalStorage -> {
            // Every local storage id is cast to LocalStorageController. A controller of any other
            // type here throws instead of being skipped.
            val alreadyExistingLocalStorage = localStorageProvider.listStorageIds().map {
                localStorageProvider.getStorageController(it) as LocalStorageController
            }.singleOrNull { it.drive == action.drive }
            if (alreadyExistingLocalStorage != null) {
                launchInSubMachineScope() {
                    superMachine.process(ShowAdHocMessage(MementoStrings.mementoAddRemoteStorageStrings.alreadyPresent(MementoStrings.mementoFileBrowserScreenStrings.localStorage)))
                }
               return substate
            }
            // The controller is added before the LocalStorageAdded action is sent. That handler
            // then reads its state with !!, which relies on this order.
            val storageId = localStorageProvider.addStorageController(action.drive)
            val (operationsWithNewOperation, operationId) = substate.operations.addOperation(AddingRemoteStorageOperation(action.localProvider.name))
            launchInSubMachineScope(){
                superMachine.process(LocalStorageAdded(operationId, storageId))
            }
            return substate.copy(operations = operationsWithNewOperation)
        }
        is LocalStorageAdded -> {
            // A storage id with no state makes !! throw, and the substate is left unchanged.
            val newStorageIndividualStorageState = localStorageProvider.getStorageState(action.storageId)!!
            launchInSubMachineScope(){
                superMachine.process(DismissWelcomeAndAddBrowser)
            }
            val updatedOperation = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            substate.copy(
                availableStorageIds = substate.availableStorageIds + action.storageId,
                individualStorageStates = substate.individualStorageStates + Pair(action.storageId, newStorageIndividualStorageState),
                operations = updatedOperation )
        }
        is AddingRemoteStorageSuccess -> {
            val authAndRefreshWithoutId = action.remoteStorageProviderCredentials.authorizationAndRefreshToken
            val (controllerId, calculatedHash) = action.remoteStorageControllerIdAndNewHash
            val newStorageState = IndividualStorageState(
                storageId = controllerId,
                storageMementoName = action.remoteStorageProviderCredentials.remoteStorageMementoName,
                supportedStorageProvider = action.remoteStorageProviderCredentials.storageType,
                freeSpace = 0u,
                totalSpace = 0u,
                lastTimeStorageWasSynchronized = null
            )
            // Incoming credentials carry a token without an id. It is given the new controller id
            // before the controller is registered, and a null token throws here.
            val accessTokenWithId = authAndRefreshWithoutId!!.copy(mementoStorageId = controllerId)
            // Now that we have new storage id and hash, we can add controller to remoteProvider
            remoteStorageProvider.addStorageController(controllerId, action.remoteStorageProviderCredentials.copy(authorizationAndRefreshToken = accessTokenWithId))
            // The records hash is replaced only after the controller has been added, so the stored
            // hash matches the record set that now includes it.
            remoteStorageProvider.updateCurrentRecordsHash(calculatedHash)

            // Update operation
            val operationAfterAddingRemoteStorage = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            // Add new storage id
            val newAvailableStorageIds = substate.availableStorageIds + controllerId

            // The new storage starts with zero total and used bytes and no sync time.
            val newSubstate = substate.copy(
                availableStorageIds = newAvailableStorageIds,
                individualStorageStates = substate.individualStorageStates + Pair(controllerId, newStorageState),
                operations = operationAfterAddingRemoteStorage
            )
            launchInSubMachineScope(){
                superMachine.process(DismissWelcomeAndAddBrowser)
            }

            newSubstate
        }
        is AddingRemoteStorageFailed -> {
            // A failure only completes the operation with the given reason. No storage state is
            // added or removed.
            val operationAfterAddingRemoteStorage = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE , action.reason)

            substate.copy(
                operations = operationAfterAddingRemoteStorage
            )
        }
    }
}
