package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.oauth.OAuth2Client
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.AccountLimitReached
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.utils.logging.simpleClassNameOrDefault

import kotlinx.coroutines.launch

internal suspend fun UserFileStorageSubMachine.handleAddingRemoteStorage(
    action: AddStorageAction,
    operationId: UInt
) {
    launchInSubMachineScope {

        // A missing stored configuration or development section means shared tokens stay disabled.
        val enableFeatures = storedSyncManager.getStoredConfiguration()?.developmentAndExperimentalFeatures?.enableSharedTokens ?: false
        // Unchecked cast: any other AddStorageAction subtype throws ClassCastException inside the
        // launched coroutine instead of reporting AddingRemoteStorageFailed.
        val requestTokenFromAuthAction = action as RequestOAuthTokenBecauseRemoteAccountIsAdded
        val oauth2ProviderConfiguration = requestTokenFromAuthAction.supportedRemoteStorageProvider.oauth2Configuration
        val oauth2ProviderParameters = requestTokenFromAuthAction.supportedRemoteStorageProvider.oauth2Parameters

        // Assigned only inside try, since every catch branch returns before the token is used.
        val tokenResult:  AuthorizationAndRefreshToken
        try {
            tokenResult = oAuth2Client.requestToken(
                requestTokenFromAuthAction.username,
                oauth2ProviderConfiguration!!,
                oauth2ProviderParameters!!(enableFeatures),
                enableFeatures
            )
        } catch (e: Exception) {
            // A missing scope gets its own message; every other failure falls back to the
            // exception message, or its class name when the message is null.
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

        // singleOrNull yields null both when no controller matches and when more than one matches,
        // so the duplicate check only blocks the add when exactly one registered storage has the
        // same provider type and owner.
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
            if (e.useCaseException is AccountLimitReached) {
                // The limit message and the device reset run as separate coroutines, so the
                // failure result below is not held back by them.
                launch {
                    superMachine.process(ShowAdHocMessage("Remote storage limit reached. (You have 5 remote storages registered)"))
                }
            }
            if (e.commonServerException is CommonServerException.DeviceRemovedBannedOrNeverExisted) {
                launchInSubMachineScope {
                    superMachine.process(ResetDevice)
                }
            }
            // The failure result is still sent for every use-case error, including the two handled
            // above, so the pending operation is always closed.
            superMachine.process(AddingRemoteStorageFailed(MementoStrings.mementoUserStorageSubMachineStrings.operationFailed("${e.message ?: e::class.simpleClassNameOrDefault("Unknown class")}"), operationId))
            return@launchInSubMachineScope
        }

        // Success carries the server's id and hash together with the locally built record, so both
        // can be stored under the same operationId.
        superMachine.process(
            AddingRemoteStorageSuccess(
                hashAndId,
                remoteStorageProviderCredentials,
                operationId
            )
        )
    }
}
