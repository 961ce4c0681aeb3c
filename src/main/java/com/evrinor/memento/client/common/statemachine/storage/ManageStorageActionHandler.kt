/*
 * Turns each storage-management action for the user file storage sub-machine into a new
 * UserFileStorageState, choosing a branch by the action's type and throwing
 * NoWhenBranchMatchedException for any other type. Slow work such as token refresh, record
 * removal, renaming and token sync runs in coroutines started with launchInSubMachineScope or
 * launchUseCaseAndHandleExceptions. Results from that work come back as follow-up actions, such as
 * OAuthTokenRefreshFailed, RemoveStorageSuccess or RenameStorageFailure, which later branches of
 * the same function handle. The mutable set tokensUnderRefresh is shared across calls and keeps a
 * second refresh of a token from starting while one is under way. Operations are added with
 * addOperation when work starts and closed with completeOperation when the matching result action
 * is handled.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.components.DropboxRemoteStorageController
import com.evrinor.memento.common.components.GoogleRemoteStorageController
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.OneDriveRemoteStorageController
import com.evrinor.memento.common.components.TokenErrorResponse
import com.evrinor.memento.common.components.dropbox.error.DropboxErrorResponse
import com.evrinor.memento.common.components.google.error.GoogleErrorResponse
import com.evrinor.memento.common.components.microsoft.error.MicrosoftErrorResponse
import com.evrinor.memento.common.components.toSupportedStorageProviderEnum
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay

/**
 * Returns the substate to store after the action. Calls on the local and remote storage providers
 * inside a branch finish before that branch builds its copy, so the providers and the returned
 * substate change together.
 */
internal suspend fun UserFileStorageSubMachine.handleManageStorageAction(
    superstate: SuperState,
    substate: UserFileStorageState,
    action: ManageStorageAction,
): UserFileStorageState {
    // Refresh path: look up the controller, skip if the same token is already being refreshed,
    // otherwise mark the token, call the OAuth client with provider-specific settings, store the
    // new credentials and retry the paused action. Every return of this branch drops
    // operationIdBeingReplaced from runningOperationsMap, so the operation that hit the expired
    // token is no longer shown as running.
    if (action is RequestOAuthTokenRefresh) {
        println("Oauth token for ${action.storageId} requested")

        val storageController =
            remoteStorageProvider.getStorageController(action.storageId)


        // With no controller for the id, the paused action is still retried and the refresh is
        // abandoned without touching tokensUnderRefresh.
        if (storageController == null) {
            //This should not happen at this point
            logger.warn("Storage provider ${action.storageId} doesn't exist, returning")

            if (action.retryAction != null) {
                launchInSubMachineScope {
                    retryOriginalAction(action)
                }
            }

            return if (action.operationIdBeingReplaced != null) {
                val updatedSubstate = substate.copy(
                    operations = substate.operations.copy(
                        runningOperationsMap = substate.operations.runningOperationsMap - action.operationIdBeingReplaced!!,
                    ),
                )
                updatedSubstate
            } else {
                substate
            }
        }

        // The token comes from the current record for the controller. The !! makes a record with a
        // null authorizationAndRefreshToken throw here, before anything is marked as under
        // refresh.
        val tokenToRefresh = remoteStorageProvider.getCurrentRecordForStorageController(storageController.storageId).authorizationAndRefreshToken!!
        // Skip if a refresh for this token is already in progress
        if (tokensUnderRefresh.contains(tokenToRefresh)) {
            logger.debug("Already refreshing token, returning")
            // The paused action is retried once the refresh in progress for this token has ended.
            if (action.retryAction != null) {
                launchInSubMachineScope {
                    // Runs in its own coroutine, so this branch returns at once while the
                    // coroutine polls the shared set every 1000 ms and then replays the action
                    // through retryOriginalActionAgain instead of retryOriginalAction.
                    while (tokensUnderRefresh.contains(tokenToRefresh)) delay(1000)
                    retryOriginalActionAgain(action)
                }
            }
            return if (action.operationIdBeingReplaced != null) {
                substate.copy(
                    operations = substate.operations.copy(
                        runningOperationsMap = substate.operations.runningOperationsMap - action.operationIdBeingReplaced!!,
                    ),
                )
            } else {
                substate
            }
        }

        // The token is marked before the suspending refresh call. A second request for the same
        // token that is processed while that call waits therefore takes the skip path above.
        tokensUnderRefresh += tokenToRefresh
        // Shared tokens stay off unless a stored configuration exists and enables them. The flag
        // is passed to the provider's oauth2Parameters factory below.
        val isTokenShareable = storedSyncManager.getStoredConfiguration()?.developmentAndExperimentalFeatures?.enableSharedTokens ?: false
        val token = try {
            // The controller's class selects the provider type whose OAuth configuration and
            // parameter factory are used. Any other class throws, and the catch below handles that
            // exception like any other refresh failure.
            val remoteStorageConfAndParams = when (storageController) {
                is GoogleRemoteStorageController -> SupportedStorageProviderType.GOOGLE_GDRIVE
                is OneDriveRemoteStorageController -> SupportedStorageProviderType.MICROSOFT_ONEDRIVE
                is DropboxRemoteStorageController -> SupportedStorageProviderType.DROPBOX
                else -> {
                    throw RuntimeException("Unsupported controller? $storageController")
                }
            }

            // The refreshed credentials returned here become token. They are stored only on the
            // success path after the try.
            oAuth2Client.refreshToken(
                remoteStorageProvider.getCurrentRecordForStorageController(storageController.storageId).authorizationAndRefreshToken!!,
                remoteStorageConfAndParams.oauth2Configuration!!,
                remoteStorageConfAndParams.oauth2Parameters!!(isTokenShareable),
            )
        } catch (exception: Exception) {
            logger.debug("Exception when refreshing token $exception")
            // Failures take one of three paths. A 400 client error counts as a definitely invalid
            // token and leads to removing the storage. Any other client error only unmarks the
            // token. Every other exception is classified by PlatformKtorExceptionHandler and
            // passed to handleTokenRefreshFailure in a coroutine.
            when (exception) {
                is ClientRequestException -> {
                    exception.printStackTrace()
                    // Only HTTP 400 counts as proof that the token is invalid. For example, a 401
                    // or 403 goes to the else branch and the account is kept.
                    if (exception.response.status == HttpStatusCode.BadRequest) {
                        val tokenError: TokenErrorResponse = try {
                            // Each provider's error body is decoded into its own
                            // TokenErrorResponse type. The result is only logged and does not
                            // change what happens next.
                            when (storageController) {
                                is GoogleRemoteStorageController -> exception.response.body<GoogleErrorResponse>()
                                is OneDriveRemoteStorageController -> exception.response.body<MicrosoftErrorResponse>()
                                is DropboxRemoteStorageController -> exception.response.body<DropboxErrorResponse>()
                                else -> {
                                    throw RuntimeException("Unsupported controller? $storageController")
                                }
                            }
                        } catch (parsingException: Exception) {
                            // If the body can't be decoded, an error object with fixed text stands
                            // in, so removal of the storage still goes ahead.
                            logger.error("Couldn't parse error response! ${exception.response.bodyAsText()}")
                            parsingException.printStackTrace()
                            logger.error("Proceeding with remote storage removal")
                            object : TokenErrorResponse {
                                override fun errorText(): String = "Unknown token error"
                            }
                        }

                        logger.info("Token error: ${tokenError.errorText()}")

                        logger.debug("Refreshing oauth token failed, removing remote storage")
                        // Removal starts in a coroutine, so this branch returns before the storage
                        // is actually gone.
                        launchInSubMachineScope {
                            logRefreshedTokenRemoval(action)
                        }
                    } else {
                        logger.error("We got a client request exception but not one that we are certain the token is invalid")
                        logger.error("So we are not removing the token")
                        // Unlike the 400 case, the token is unmarked here, so a later
                        // RequestOAuthTokenRefresh for it can try again.
                        tokensUnderRefresh -= tokenToRefresh
                    }
                }

                else -> {
                    // Both the classified exception and the raw one are passed on, together with
                    // tokenToRefresh and the original action.
                    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
                    launchInSubMachineScope {
                        handleTokenRefreshFailure(networkHandledException, exception, tokenToRefresh, action)
                    }
                }
            }

            // Whatever the failure, the triggering operation is removed from runningOperationsMap.
            // Nothing in this block launches a retry of the paused action.
            return if (action.operationIdBeingReplaced != null) {
                logger.debug("Removing ID of operation that caused token refresh ${action.operationIdBeingReplaced!!}")
                val updatedSubstate = substate.copy(
                    operations = substate.operations.copy(
                        runningOperationsMap = substate.operations.runningOperationsMap - action.operationIdBeingReplaced!!,
                    ),
                )
                updatedSubstate
            } else {
                substate
            }
        }

        val updatedCredentials = token
        // Credentials are stored under action.storageId before the token is unmarked and before
        // the retry is launched, so the replayed action runs with the new token in place.
        remoteStorageProvider.updateStorageControllerCredentials(
            action.storageId,
            updatedCredentials,
        )
        // The token leaves the in-progress set here on success; other failure paths return earlier
        // and leave it in place, so later refresh requests for the same token are skipped until
        // OAuthTokenRefreshFailed or OAuthTokenRefreshSuccess removes it.
        tokensUnderRefresh -= tokenToRefresh
        val updatedSubstate = if (action.operationIdBeingReplaced != null) {
            logger.debug("Removing ID of operation that caused token refresh ${action.operationIdBeingReplaced}")
            substate.copy(
                operations = substate.operations.copy(
                    runningOperationsMap = substate.operations.runningOperationsMap - action.operationIdBeingReplaced!!,
                ),
            )
        } else {
            substate
        }
        // Replays the paused action in a coroutine after the refreshed credentials have been
        // stored.
        if (action.retryAction != null) {
            launchInSubMachineScope {
                retryOriginalAction(action)
            }
        }
        return updatedSubstate
    } else if (action is OAuthTokenRefreshFailed) {
        logger.debug("Removing account after token refresh failure ${action.failedToken.mementoStorageId}")
        // The failed token must carry a storage id. A null or empty id throws before anything is
        // removed.
        if (action.failedToken.mementoStorageId.isNullOrEmpty()) {
            throw RuntimeException("Null storage id in failed refresh token")
        }
        // The account is removed from the remote provider and its token is unmarked before the
        // background removal use case starts.
        remoteStorageProvider.removeAccount(action.failedToken.mementoStorageId)
        tokensUnderRefresh -= action.failedToken
        // Removal is also run as a use case in the background; the returned substate drops the
        // storage from the lists straight away.
        // The block comes first, so this is the storage package's launcher, which turns network
        // and server failures into NetworkFailure and ServerFailure.
        launchUseCaseAndHandleExceptions(
            {
                removeStorageRecord(action)
            },
            failureHandlerBlock = {
                ignoreUseCaseUnionException(it)
            },
            operationId = null,
        )
        // The isNullOrEmpty check above smart-casts mementoStorageId to a non-null String, so it
        // can serve as the key removed from both collections.
        return substate.copy(
            availableStorageIds = substate.availableStorageIds - action.failedToken.mementoStorageId,
            individualStorageStates = substate.individualStorageStates - action.failedToken.mementoStorageId,
        )
    } else if (action is OAuthTokenRefreshSuccess) {
        logger.debug("Token refresh success")
        // Removes the one marked token whose mementoStorageId matches the refreshed token's.
        // single() throws if no marked token, or more than one, has that id. The branch then falls
        // through to the final return, which leaves the substate unchanged.
        tokensUnderRefresh -= tokensUnderRefresh.filter { it.mementoStorageId == action.refreshedToken.mementoStorageId }.single()

    } else if (action is StorageSyncChange) {

        // Each provider the sync reports as needing a token becomes an ADDED change.
        // userActionRequired is true only when the entry came without an
        // authorizationAndRefreshToken.
        val providersRequiringToken = action.providersRequringTokens.map {
            StorageSyncedChange(
                changeType = StorageSyncedChange.ChangeType.ADDED,
                providerName = it.value.storageType.presentableName,
                accountUserName = it.value.remoteStorageUserId,
                accountFriendlyName = it.value.remoteStorageMementoName,
                userActionRequired = it.value.authorizationAndRefreshToken == null,
                mementoRemoteStorageId = it.key,
                providerCredentials = it.value,
                dismissed = false,
                isProcessing = false,
            )
        }

        // Removed providers become REMOVED changes that never require user action.
        val removedProviders = action.removedProviders.map {
            StorageSyncedChange(
                changeType = StorageSyncedChange.ChangeType.REMOVED,
                providerName = it.value.storageType.presentableName,
                accountUserName = it.value.remoteStorageUserId,
                accountFriendlyName = it.value.remoteStorageMementoName,
                userActionRequired = false,
                mementoRemoteStorageId = it.key,
                providerCredentials = it.value,
                dismissed = false,
                isProcessing = false,
            )
        }

        // Updated providers are only logged. They create no review entries and don't change the
        // storage lists.
        action.updatedProviders.entries.forEach {
            logger.debug("Updated ${it.key} ${it.value.remoteStorageMementoName}")
        }
        val changesForReview = providersRequiringToken + removedProviders

        //Maybe we reviewed some changes, but the backend did some other changes after that. Check if any of dismissed changes appears in changesForReview

        val alreadyReviewedChanges = substate.syncedChangesToReview.filterIsInstance<StorageSyncedChange>().filter {
            // Only dismissed entries are kept for comparison, so an earlier dismissal carries
            // over, while undismissed entries are rebuilt from the new sync data.
            it.dismissed
        }

        //If our review is still valid, keep it, otherwise present the change as new
        val finalChangesForReview = changesForReview.map { newSyncChange ->
            val alreadyReviewed = alreadyReviewedChanges.singleOrNull {
                // Matching uses the storage id alone, not the change type. singleOrNull gives null
                // when zero or several dismissed entries share the id, and in either case the new
                // change is shown as not dismissed.
                it.mementoRemoteStorageId == newSyncChange.mementoRemoteStorageId
            }
            if (alreadyReviewed != null) {
                // Only dismissed entries were kept above, so this always sets dismissed to true.
                newSyncChange.copy(dismissed = alreadyReviewed.dismissed)
            } else {
                newSyncChange
            }
        }

        //Update available storage IDs by dropping the removed providers, and rebuild individual states for the remaining ones
        val newStorageIds = substate.availableStorageIds - removedProviders.map { it.mementoRemoteStorageId }.toSet()

        // sortedBy on userActionRequired puts false before true, so entries that need the user
        // come last. The sort is stable, so each group keeps its existing order.
        val newSubstate = substate.copy(
            availableStorageIds = newStorageIds,
            individualStorageStates = newStorageIds.associateWith {
                // Every remaining id gets a rebuilt state. A local controller's own state wins;
                // otherwise a remote controller gets a new IndividualStorageState with the
                // record's name, provider type, 0u, 0u and null, so values held in the old state
                // for remote storages are not carried over. An id with neither kind of controller
                // throws.
                val localStorageController = localStorageProvider.getStorageController(it)
                val remoteStorageController = remoteStorageProvider.getStorageController(it)
                if (localStorageController != null) {
                    localStorageProvider.getStorageState(it)!!
                } else if (remoteStorageController != null) {
                    val remoteRecord = remoteStorageProvider.getCurrentRecordForStorageController(it)
                    IndividualStorageState(it, remoteRecord.remoteStorageMementoName, remoteStorageController.toSupportedStorageProviderEnum(), 0u, 0u, null)
                } else {
                    throw RuntimeException("Neither a remote or local controller $it")
                }
            },
            syncedChangesToReview = finalChangesForReview.sortedBy { it.userActionRequired },
        )

        return newSubstate
    } else if (action is UserReviewedSync) {
        //Keep only the changes which required review, marked as dismissed
        val syncedChangesToReview = substate.syncedChangesToReview.filterIsInstance<StorageSyncedChange>().filter {
            // Only entries that needed user action survive, each marked dismissed and sorted by
            // friendly name. REMOVED entries, ADDED entries that came with a token, and entries of
            // any other change class drop out of the list.
            it.userActionRequired
        }.map {
            it.copy(dismissed = true)
        }.sortedBy { it.accountFriendlyName }

        return substate.copy(syncedChangesToReview = syncedChangesToReview)
    } else if (action is RequestOAuthTokenSync) {
        // The sync starts in a coroutine whatever the list holds. The matching entry, if there is
        // one, is only marked as processing and has its error text cleared.
        launchInSubMachineScope {
            syncTokenRequest(action)
        }
        val changeToUpdate = substate.syncedChangesToReview.filterIsInstance<StorageSyncedChange>().singleOrNull { it.mementoRemoteStorageId == action.storageId }
        return if (changeToUpdate != null) {
            val updatedChange = changeToUpdate.copy(
                isProcessing = true,
                errorMessage = "",
            )
            // Removing the entry and adding it back moves it to the end before the stable sort, so
            // it ends up last within its userActionRequired group.
            val updatedList = (substate.syncedChangesToReview - changeToUpdate) + updatedChange
            return substate.copy(
                syncedChangesToReview = updatedList.sortedBy { it.userActionRequired }
            )
        } else {
            //This case is very confusing. Don't do anything, but it might mean that we have a coding problem
            logger.warn("Syncing a token without a change shown to user. This might be an error.")
            substate
        }
    } else if (action is OAuthTokenSynced) {
        // A missing entry throws here, while RequestOAuthTokenSync only logs a warning in that
        // case.
        val changeToUpdate = substate.syncedChangesToReview.filterIsInstance<StorageSyncedChange>().singleOrNull() { it.mementoRemoteStorageId == action.storageId } ?: throw RuntimeException("Missing change to update")

        // The entry stays in the list, now dismissed and needing no action, so it sorts among the
        // entries with false.
        val updatedChange = changeToUpdate.copy(userActionRequired = false, dismissed = true)
        val updatedList = (substate.syncedChangesToReview - changeToUpdate) + updatedChange

        // The storage becomes available with a new state. The !! requires the remote provider to
        // already hold a controller for the id when this action arrives.
        return substate.copy(
            availableStorageIds = substate.availableStorageIds + action.storageId,
            individualStorageStates = substate.individualStorageStates + (action.storageId to IndividualStorageState(
                changeToUpdate.mementoRemoteStorageId,
                changeToUpdate.accountFriendlyName,
                remoteStorageProvider.getStorageController(changeToUpdate.mementoRemoteStorageId)!!.toSupportedStorageProviderEnum(),
                0u,
                0u,
                null
            )),
            syncedChangesToReview = updatedList.sortedBy { it.userActionRequired }
        )
    } else if (action is OAuthTokenSyncFailed) {
        val changeToUpdate = substate.syncedChangesToReview.filterIsInstance<StorageSyncedChange>().singleOrNull() { it.mementoRemoteStorageId == action.storageId } ?: throw RuntimeException("Missing change to update")

        // Only WRONG_SCOPE sets a user-facing message. Other reasons just stop the processing flag
        // and keep whatever errorMessage the entry already has.
        val updatedChange = when(action.reason) {
            OAuthSyncFailureReason.WRONG_SCOPE -> {
                changeToUpdate.copy(
                    isProcessing = false,
                    errorMessage = MementoStrings.mementoUserStorageSubMachineStrings.missingScope
                )
            }
            else -> {
                changeToUpdate.copy(isProcessing = false)
            }
        }
        val updatedList = (substate.syncedChangesToReview - changeToUpdate) + updatedChange

        return substate.copy(
            syncedChangesToReview = updatedList.sortedBy { it.userActionRequired }
        )
    } else if (action is UserRequestedRemoveStorage) {
        val storageId = action.storageId
        // The id must be in availableStorageIds, so containsStorageId is always true when it is
        // passed to removeStorageRecord below.
        val containsStorageId = substate.availableStorageIds.contains(storageId)
        if (containsStorageId.not()) {
            throw RuntimeException("Invalid storage ID when trying to remove")
        }

        val localStorageController = localStorageProvider.getStorageController(storageId)
        val remoteStorageController = remoteStorageProvider.getStorageController(storageId)

        // Local removal is immediate: the operation is added and completed with SUCCESS in one
        // step, and the folder maps are cleared just as RemoveStorageSuccess does for remote
        // storage.
        return if (localStorageController != null) {
            localStorageProvider.removeStorageController(storageId)
            // The operation is labelled with the LOCAL provider type's name, not with the
            // storage's name.
            val (operations, operationId) = substate.operations.addOperation(
                RemovingRemoteStorageOperation(SupportedStorageProviderType.LOCAL.name),
            )
            val newOperations = operations.completeOperation(operationId, OperationStatus.SUCCESS, EvriNorStrings.commonStrings.success)
            val updatedSubstate = substate.copy(
                availableStorageIds = substate.availableStorageIds - storageId,
                individualStorageStates = substate.individualStorageStates - storageId,
                loadedFoldersMap = substate.loadedFoldersMap - storageId,
                loadedFoldersActionMap = substate.loadedFoldersActionMap - storageId,
                operations = newOperations
            )
            updatedSubstate
        } else if (remoteStorageController != null) {
            // The label falls back to a localized placeholder when the storage has no individual
            // state.
            val storageName = substate.individualStorageStates[storageId]?.storageMementoName ?: MementoStrings.mementoUserStorageSubMachineStrings.unknownStorageName

            val (operations, operationIdForFunction) = substate.operations.addOperation(RemovingRemoteStorageOperation(storageName))

            // Remote removal only adds a running operation here. The storage lists change only
            // when RemoveStorageSuccess is processed, and RemoveStorageFailure completes the
            // operation with FAILURE.
            launchUseCaseAndHandleExceptions(
                {
                    removeStorageRecord(
                        containsStorageId,
                        storageId,
                        operationIdForFunction
                    )
                },
                failureHandlerBlock = {
                    handleManageStorageException(this@handleManageStorageAction, storageId, operationIdForFunction, it)
                },
                operationId = operationIdForFunction,
            )
            val updatedSubstate = substate.copy(
                operations = operations
            )

            return updatedSubstate
        } else {
            throw RuntimeException("Storage id not present in local or remote providers")
        }
    } else if (action is RemoveStorageFailure) {
        // Only the operation is marked as failed. The storage stays in every list.
        val updateOperation = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, MementoStrings.mementoUserStorageSubMachineStrings.failure)

        return substate.copy(
            operations = updateOperation
        )
    } else if (action is RemoveStorageSuccess) {
        val removedStorageId = action.removedStorageId
        val newHash = action.newHash
        val newLoadedFoldersMap = substate.loadedFoldersMap - removedStorageId

        // The account is dropped and the records hash replaced with the one the removal returned,
        // both before the substate is copied.
        remoteStorageProvider.removeAccount(action.removedStorageId)
        remoteStorageProvider.updateCurrentRecordsHash(newHash)

        return substate.copy(
            availableStorageIds = substate.availableStorageIds - action.removedStorageId,
            individualStorageStates = substate.individualStorageStates - action.removedStorageId,
            loadedFoldersMap = newLoadedFoldersMap,
            loadedFoldersActionMap = substate.loadedFoldersActionMap - removedStorageId,
            operations = if (action.operationId != null) {
                // When the action carries no operation id there is nothing to complete, so
                // operations are kept as they are.
                substate.operations.completeOperation(action.operationId!!, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            } else {
                substate.operations
            }
        )
    } else if (action is UserRequestedRenameStorage) {
        val (operations, operationId) = substate.operations.addOperation(RenamingRemoteStorageOperation(action.oldName))


        val localStorageController = localStorageProvider.getStorageController(action.storageId)
        val remoteStorageController = remoteStorageProvider.getStorageController(action.storageId)

        // An id must belong to exactly one provider. Having both throws here, and having neither
        // throws at the end of this branch.
        if (localStorageController != null && remoteStorageController != null) {
            throw RuntimeException("Both remote and local with same id!")
        }

        return if (localStorageController != null) {
            // Local renames take effect at once. The new individual state is re-read from the
            // local provider and replaces the old entry.
            localStorageProvider.rename(action.storageId, action.newName)
            val newState = localStorageProvider.getStorageState(action.storageId)!!
            substate.copy(
                individualStorageStates = substate.individualStorageStates + (action.storageId to newState),
            )
        } else if (remoteStorageController != null) {
            val storageId = action.storageId
            val newName = action.newName
            val containsKey = substate.availableStorageIds.contains(storageId)
            // Any failure of the rename use case is sent to superMachine as RenameStorageFailure
            // with the same operation id. The RenameStorageFailure branch below completes that
            // operation with FAILURE.
            launchUseCaseAndHandleExceptions(
                {
                    renameStorageRecord(
                        containsKey,
                        storageId,
                        newName,
                        operationId
                    )
                },
                failureHandlerBlock = {
                    superMachine.process(RenameStorageFailure(storageId, operationId))
                },
                operationId = operationId,
            )
            substate.copy(
                operations = operations,
            )
        } else {
            throw RuntimeException("Controller with id ${action.storageId} not found")
        }
    } else if (action is RenameStorageFailure) {
        return substate.copy(
            operations = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, MementoStrings.mementoUserStorageSubMachineStrings.failure)
        )
    } else if (action is RenameStorageSuccess) {
        val renamedStorageId = action.storageId
        val newName = action.newName
        val newHash = action.newHash
        // The !! requires an individual state for the id. Only the name changes, and every other
        // field is kept.
        val oldIndividualState = substate.individualStorageStates[renamedStorageId]!!
        val newIndividualState = oldIndividualState.copy(
            storageMementoName = newName,
        )
        // The provider's name and the records hash are updated before the substate is copied, in
        // the same order as in RemoveStorageSuccess.
        remoteStorageProvider.updateStorageControllerName(renamedStorageId, newName)
        remoteStorageProvider.updateCurrentRecordsHash(newHash)

        // Removing the key and then adding it gives the same map as replacing its value.
        val updatedSubstate = substate.copy(
            individualStorageStates = (substate.individualStorageStates - renamedStorageId) + (renamedStorageId to newIndividualState),
            operations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
        )
        return updatedSubstate
    } else {
        // Any ManageStorageAction type not handled above throws.
        throw NoWhenBranchMatchedException()
    }

    // Only the OAuthTokenRefreshSuccess branch reaches this line; every other branch returns or
    // throws.
    return substate
}
