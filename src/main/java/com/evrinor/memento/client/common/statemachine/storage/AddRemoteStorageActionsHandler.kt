/*
 * Adds local and remote storage to the user file storage sub-machine. The reducer turns each
 * AddStorageAction into a new UserFileStorageState, and a suspend helper runs the slow OAuth and
 * server work in the sub-machine scope. For a remote account, the reducer checks the account limit
 * and duplicates, opens a pending operation and starts the helper. The helper then posts
 * AddingRemoteStorageSuccess or AddingRemoteStorageFailed back through superMachine.process, and a
 * later reducer call closes the operation with that result. Local storage follows the same
 * two-step pattern through LocalStorageAdded, and follow-up actions are always posted from
 * launched coroutines instead of being applied inline.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.oauth.OAuth2Client
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.navigation.DismissWelcomeAndAddBrowser
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.AccountLimitReached
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.utils.logging.simpleClassNameOrDefault
import kotlinx.coroutines.launch

/**
 * Runs the token request and server registration in a launched coroutine and reports the result
 * only by posting an action carrying operationId. It never returns a result, so the calling
 * reducer returns its pending-operation state straight away.
 */
internal suspend fun UserFileStorageSubMachine.handleAddingRemoteStorage(
    action: AddStorageAction,
    operationId: UInt
) {
    launchInSubMachineScope {

        // Shared tokens are off when there is no stored configuration or the flag is missing. The
        // same value feeds the OAuth parameters, the request and the stored record.
        val enableFeatures = storedSyncManager.getStoredConfiguration()?.developmentAndExperimentalFeatures?.enableSharedTokens ?: false
        // The only caller in this document passes a RequestOAuthTokenBecauseRemoteAccountIsAdded,
        // so this cast holds for that path.
        val requestTokenFromAuthAction = action as RequestOAuthTokenBecauseRemoteAccountIsAdded
        val oauth2ProviderConfiguration = requestTokenFromAuthAction.supportedRemoteStorageProvider.oauth2Configuration
        val oauth2ProviderParameters = requestTokenFromAuthAction.supportedRemoteStorageProvider.oauth2Parameters

        val tokenResult:  AuthorizationAndRefreshToken
        try {
            // The non-null assertions sit inside the try, so a provider without OAuth settings
            // ends in the generic operationFailed branch rather than escaping the coroutine. The
            // parameters value is a function that is called with enableFeatures.
            tokenResult = oAuth2Client.requestToken(
                requestTokenFromAuthAction.username,
                oauth2ProviderConfiguration!!,
                oauth2ProviderParameters!!(enableFeatures),
                enableFeatures
            )
        } catch (e: Exception) {
            // A missing scope gets its own message. Any other error reports its message, or its
            // class name when the message is null.
            when(e) {
                is OAuth2Client.InvalidScopeException -> {
                    superMachine.process(AddingRemoteStorageFailed(MementoStrings.mementoUserStorageSubMachineStrings.missingScope, operationId))
                    return@launchInSubMachineScope
                }
                else -> {
                    superMachine.process(AddingRemoteStorageFailed(MementoStrings.mementoUserStorageSubMachineStrings.operationFailed("${e.message ?: e::class.simpleClassNameOrDefault("Unknown class")}"), operationId))
                    return@launchInSubMachineScope
                }
            }
        }

        logger.debug("Got token $tokenResult")

        // The account is checked again against the owner reported by the token, because the
        // pre-token check could only compare the typed username. singleOrNull counts only exactly
        // one match, so zero or several matches give null.
        val remoteStorageAlreadyRegisteredAfterGettingToken = remoteStorageProvider.getAllControllers().singleOrNull { controller ->
            val record = remoteStorageProvider.getCurrentRecordForStorageController(controller.storageId)
            record.storageType == requestTokenFromAuthAction.supportedRemoteStorageProvider && record.remoteStorageUserId == tokenResult.owner
        }
        if (remoteStorageAlreadyRegisteredAfterGettingToken != null) {
            superMachine.process(
                AddingRemoteStorageFailed(
                    MementoStrings.mementoUserStorageSubMachineStrings.operationFailed(
                        MementoStrings.mementoAddRemoteStorageStrings.alreadyPresent("${requestTokenFromAuthAction.supportedRemoteStorageProvider} ${tokenResult.owner}")
                    ),
                    operationId
                )
            )
            return@launchInSubMachineScope
        }

        // The token owner, not the typed username, becomes the stored remote user id, which keeps
        // later duplicate checks consistent with this one.
        val remoteStorageProviderCredentials = RemoteStorageProviderRecord(
            requestTokenFromAuthAction.supportedRemoteStorageProvider,
            tokenResult.owner,
            tokenResult,
            enableFeatures
        )

        val hashAndId: RegisteredProviderCredentialsIdAndCurrentHash
        try {
            hashAndId = manageRemoteStorageCredentialsUseCaseClient.addRemoteStorageProvider(
                remoteStorageProviderCredentials
            )
        } catch (e: UseCaseUnionException) {
            // The limit message is posted from a child coroutine, and the failure below is still
            // processed, so the operation is closed either way.
            if (e.useCaseException is AccountLimitReached) {
                launch {
                    superMachine.process(ShowAdHocMessage("Remote storage limit reached. (You have 5 remote storages registered)"))
                }
            }
            // When the server reports the device as gone, a device reset is posted in addition to
            // the operation failure.
            if (e.commonServerException is CommonServerException.DeviceRemovedBannedOrNeverExisted) {
                launchInSubMachineScope {
                    superMachine.process(ResetDevice)
                }
            }
            superMachine.process(AddingRemoteStorageFailed(MementoStrings.mementoUserStorageSubMachineStrings.operationFailed("${e.message ?: e::class.simpleClassNameOrDefault("Unknown class")}"), operationId))
            return@launchInSubMachineScope
        }

        // Carries the server-assigned id and hash plus the credentials. The reducer needs both to
        // register the controller.
        superMachine.process(
            AddingRemoteStorageSuccess(
                hashAndId,
                remoteStorageProviderCredentials,
                operationId
            )
        )
    }
}

/**
 * Pure state step for the add-storage actions. Side effects such as messages, follow-up actions
 * and the async helper run in launched coroutines, while the returned substate is the only direct
 * change.
 */
internal suspend fun UserFileStorageSubMachine.handleAddingRemoteStorage (
    superstate: SuperState,
    substate: UserFileStorageState,
    action: AddStorageAction
): UserFileStorageState {
    return when(action) {
        is RequestOAuthTokenBecauseRemoteAccountIsAdded -> {
            // Adding is refused when exactly five controllers exist. In that case only a message
            // is shown and the state stays the same.
            if (remoteStorageProvider.getAllControllers().size == 5) {
                launchInSubMachineScope {
                    superMachine.process(ShowAdHocMessage(MementoStrings.mementoAddRemoteStorageStrings.accountLimitReached(5u)))
                }
                return substate
            }
            // Early duplicate check against the typed username. It catches a repeat before the
            // user goes through the OAuth flow.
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



            // addOperation returns the extended list together with the new id. That id links the
            // later success or failure action to this operation.
            val (operationsWithNewOperation, operationId) = substate.operations.addOperation(AddingRemoteStorageOperation(action.supportedRemoteStorageProvider.name))
            // Only launches the work, so the state below is returned with the operation still
            // pending.
            handleAddingRemoteStorage(action, operationId)
            return substate.copy(operations = operationsWithNewOperation)
        }
        is RequestLocalStorage -> {
            // Every local controller is expected to be a LocalStorageController. A second storage
            // on the same drive is refused.
            val alreadyExistingLocalStorage = localStorageProvider.listStorageIds().map {
                localStorageProvider.getStorageController(it) as LocalStorageController
            }.singleOrNull { it.drive == action.drive }
            if (alreadyExistingLocalStorage != null) {
                launchInSubMachineScope() {
                    superMachine.process(ShowAdHocMessage(MementoStrings.mementoAddRemoteStorageStrings.alreadyPresent(MementoStrings.mementoFileBrowserScreenStrings.localStorage)))
                }
               return substate
            }
            // The controller is created before any state change, and the generated id is handed on
            // through LocalStorageAdded.
            val storageId = localStorageProvider.addStorageController(action.drive)
            // Local adds reuse AddingRemoteStorageOperation, labelled with the local provider
            // name.
            val (operationsWithNewOperation, operationId) = substate.operations.addOperation(AddingRemoteStorageOperation(action.localProvider.name))
            launchInSubMachineScope(){
                superMachine.process(LocalStorageAdded(operationId, storageId))
            }
            return substate.copy(operations = operationsWithNewOperation)
        }
        is LocalStorageAdded -> {
            // The assertion relies on the controller having been created when RequestLocalStorage
            // was handled.
            val newStorageIndividualStorageState = localStorageProvider.getStorageState(action.storageId)!!
            launchInSubMachineScope(){
                superMachine.process(DismissWelcomeAndAddBrowser)
            }
            // The operation opened for the local add completes as a success, and the new id and
            // its state are appended.
            val updatedOperation = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            substate.copy(
                availableStorageIds = substate.availableStorageIds + action.storageId,
                individualStorageStates = substate.individualStorageStates + Pair(action.storageId, newStorageIndividualStorageState),
                operations = updatedOperation )
        }
        is AddingRemoteStorageSuccess -> {
            // The token stored in the record does not yet carry the storage id, because the server
            // assigns the id only on registration.
            val authAndRefreshWithoutId = action.remoteStorageProviderCredentials.authorizationAndRefreshToken
            val (controllerId, calculatedHash) = action.remoteStorageControllerIdAndNewHash
            // Space values start at zero, and no sync time is set for a new remote storage.
            val newStorageState = IndividualStorageState(
                storageId = controllerId,
                storageMementoName = action.remoteStorageProviderCredentials.remoteStorageMementoName,
                supportedStorageProvider = action.remoteStorageProviderCredentials.storageType,
                freeSpace = 0u,
                totalSpace = 0u,
                lastTimeStorageWasSynchronized = null
            )
            // The id is stamped into the token copy, so the controller's credentials refer to
            // their own storage.
            val accessTokenWithId = authAndRefreshWithoutId!!.copy(mementoStorageId = controllerId)
            // Now that we have new storage id and hash, we can add controller to remoteProvider
            remoteStorageProvider.addStorageController(controllerId, action.remoteStorageProviderCredentials.copy(authorizationAndRefreshToken = accessTokenWithId))
            // The new hash is stored after the controller is added, so the provider's record hash
            // matches the set that now includes this storage.
            remoteStorageProvider.updateCurrentRecordsHash(calculatedHash)

            // Update operation
            val operationAfterAddingRemoteStorage = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            // Add new storage id
            val newAvailableStorageIds = substate.availableStorageIds + controllerId

            val newSubstate = substate.copy(
                availableStorageIds = newAvailableStorageIds,
                individualStorageStates = substate.individualStorageStates + Pair(controllerId, newStorageState),
                operations = operationAfterAddingRemoteStorage
            )
            // The welcome screen is dismissed only after the new storage is part of the returned
            // state.
            launchInSubMachineScope(){
                superMachine.process(DismissWelcomeAndAddBrowser)
            }

            newSubstate
        }
        is AddingRemoteStorageFailed -> {
            // Only the operation changes. The failure reason becomes the operation's message, and
            // no storage is added.
            val operationAfterAddingRemoteStorage = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE , action.reason)

            substate.copy(
                operations = operationAfterAddingRemoteStorage
            )
        }
    }
}
