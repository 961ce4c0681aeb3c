/*
 * Turns file-storage actions into a new UserFileStorageState for the storage sub-machine. It
 * starts background jobs for slow work and folds their results back in. checkTokenExpiry runs
 * before every action, and when any remote token is close to expiry handleFileStorageAction
 * returns the state unchanged. Most user requests follow one pattern: register an operation in
 * substate.operations to get an operationId, launch a job with launchJobAndHandleNetworkException,
 * and return state holding the new operation; a later Success or Failure action carrying that
 * operationId completes it. Two folder trees are kept per storage id, loadedFoldersMap and
 * loadedFoldersActionMap, and search keeps filtered and unfiltered result maps keyed by storage.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.common.components.AccountCommunicatorExceptions
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.components.StorageController
import com.evrinor.memento.common.components.toSupportedStorageProviderEnum
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.atomicfu.atomic
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.random.Random
import kotlin.random.nextULong
import kotlin.time.Duration.Companion.minutes

/**
 * Returns true when at least one remote storage's token expires less than ten minutes from now,
 * and launches a RequestOAuthTokenRefresh for each such storage. Example: with two storages whose
 * tokens expire in 5 and 30 minutes, only the first gets a refresh request and the result is true.
 * Every remote record must carry authorizationAndRefreshToken, since it is read with !!. Local
 * storages are not checked here.
 */
suspend fun UserFileStorageSubMachine.checkTokenExpiry(action: FileStorageAction): Boolean {
    var tokensNeedRefresh = false
    // Shared by all the launched coroutines. getAndSet lets whichever coroutine runs first claim
    // the action and makes every later one send null, so the action is passed along at most once
    // even when several tokens are expiring.
    val actionSupplied = atomic(false)
    remoteStorageProvider.listStorageIds().forEach { storageId ->
        val token = remoteStorageProvider.getCurrentRecordForStorageController(storageId)
        val expiresAt = token.authorizationAndRefreshToken!!.expiresAt
        // The limit is recomputed for each storage; a token that expires before now plus ten
        // minutes counts as expiring.
        val timeLimit = Clock.System.now().plus(10.minutes)
        if (expiresAt < timeLimit) {
            tokensNeedRefresh = true
            logger.debug("Refreshing $storageId auth token")
            // The request is sent from a separate coroutine, so this function returns before the
            // super machine has processed any refresh.
            launchInSubMachineScope {
                val actionToRetry = if (actionSupplied.getAndSet(true) != true) {
                    action
                } else {
                    null
                }
                superMachine.process(RequestOAuthTokenRefresh(storageId, actionToRetry, null))
            }
        }
    }
    return tokensNeedRefresh
}

/**
 * Computes the next UserFileStorageState for one action. No branch mutates substate; each returns
 * substate itself or a copy. Slow work runs in launched jobs, which see the substate captured when
 * they were started. superstate is not read in this function.
 */
suspend fun UserFileStorageSubMachine.handleFileStorageAction(
    superstate: SuperState,
    substate: UserFileStorageState,
    action: FileStorageAction
): UserFileStorageState {

    // Every action, including the Success and Failure results of earlier jobs, is held back while
    // a token needs refreshing. The unchanged substate is returned, and the action has already
    // been handed to the first refresh request in checkTokenExpiry.
    if (checkTokenExpiry(action)) {
        logger.debug("Token needs refresh, pausing action until token is refreshed")
        return substate
    }

    // Rebinding action lets each branch use the smart-cast subtype. The when has no else, so it
    // must cover every FileStorageAction subtype, and a new subtype needs a branch here before the
    // code compiles. Some branches use return instead of yielding a value; both leave the function
    // with that state.
    return when (val action = action) {
        is GetStorageInfo -> {
            // addOperation returns the updated operations together with the id that the job and
            // its result action use to find this operation again.
            val (operations, operationId) = substate.operations.addOperation(
                GettingStorageInfoOperation()
            )
            val localController = localStorageProvider.getStorageController(action.storageId)
            val remoteController = remoteStorageProvider.getStorageController(action.storageId)
            // A local controller wins when both providers know the id; if neither knows it, null
            // is passed to the job.
            val storageController = localController ?: remoteController

            // The job is launched before the copy below is returned, so it works from the state as
            // it was when the action arrived.
            launchJobAndHandleNetworkException(operationId) {
                getStorageInfoJob(action, operationId, storageController)
            }
            substate.copy(operations = operations)
        }

        is GettingStorageInfoSuccess -> {
            // freeSpace below is derived rather than reported: a totalSize of 100 with 30 used
            // stores 70.
            val storageInfo = action.storageInfo
            // The storage keeps the name it has in this program.
            val newState = IndividualStorageState(
                storageId = action.storageId,
                storageMementoName = substate.individualStorageStates[action.storageId]?.storageMementoName ?: storageInfo.displayName,
                supportedStorageProvider = action.storageInfo.supportedStorageProviderType,
                freeSpace = storageInfo.totalSize - storageInfo.usedSize,
                totalSpace = storageInfo.totalSize
            )
            // Adding the pair replaces any earlier entry for the same storage id instead of adding
            // a second one.
            val newMap =
                substate.individualStorageStates + Pair(action.storageId, newState)
            // The operation is completed using the operationId the result action carries.
            substate.copy(
                individualStorageStates = newMap,
                operations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, EvriNorStrings.commonStrings.success)
            )
        }

        is StorageProviderVisible -> {
            val localController = localStorageProvider.getStorageController(action.storageId)
            val remoteController = remoteStorageProvider.getStorageController(action.storageId)
            val storageController = localController ?: remoteController

            // A storage that neither provider knows is dropped from availableStorageIds, and its
            // loaded folder trees are left as they are.
            if (storageController == null) {
                substate.copy(
                    availableStorageIds = substate.availableStorageIds - action.storageId
                )
            } else {
                // Both caught account errors launch notifyTokenRemoved and return from the whole
                // function with the state unchanged, so no tree is built for that storage.
                val rootFolder = try {
                    storageController.getPersonalRootFolder()
                } catch(e: AccountCommunicatorExceptions.RemoveAccountException) {
                    logger.debug("Removing account")
                    launchInSubMachineScope {
                        notifyTokenRemoved(e)
                    }
                    return substate
                } catch (token: AccountCommunicatorExceptions.InvalidToken) {
                    logger.error("We received invalid token when trying to load root folder")
                    logger.error("We will remove this account")
                    launchInSubMachineScope {
                        // An InvalidToken is turned into a RemoveAccountException for the storage
                        // id held in the invalid token, so both failures reach notifyTokenRemoved
                        // in the same form.
                        notifyTokenRemoved(AccountCommunicatorExceptions.RemoveAccountException(token.invalidToken.mementoStorageId))
                    }
                    return substate
                }
                // The root node starts closed and not loading, with staleTime set STALE_DURATION
                // from now. loadChildren then fills in its children, and only after that is the
                // root marked open.
                val timeLimitedRoot = PresentableFileItemNode(
                    parent = null,
                    mementoFileItem = rootFolder,
                    staleTime = Clock.System.now().plus(UserFileStorageSubMachine.STALE_DURATION),
                    isLoading = false,
                    isOpen = false
                )
                val timeLimitedRootWithChildren = timeLimitedRoot.loadChildren()
                val openedTimeLimitedRoot = timeLimitedRootWithChildren.copy(isOpen = true)
                // The new root replaces any existing tree for this storage id.
                val updatedFoldersMap = (substate.loadedFoldersMap + Pair(action.storageId, openedTimeLimitedRoot))
                // Both maps are set to the same value, so loadedFoldersActionMap as a whole
                // becomes the browsing map, for every storage and not only this one.
                substate.copy(
                    loadedFoldersMap = updatedFoldersMap,
                    loadedFoldersActionMap = updatedFoldersMap
                )
            }

        }

        is UserRequestedFolderCreation -> {
            val (operations, operationId) = substate.operations.addOperation(
                operation = CreatingFolderOperation(
                    folderName = action.name
                )
            )
            // fileStorageFolderCreation returns a block that is invoked at once with the job's
            // receiver and parameter. It gets the substate from the time of the request.
            launchJobAndHandleNetworkException(operationId) {
                fileStorageFolderCreation(action, operationId, substate)(this, it)
            }
            // This log line runs as soon as the job is launched, not when the folder exists.
            logger.debug("FOLDER DONE")
            substate.copy(
                operations = operations
            )
        }

        is CreateFolderFailure -> {
            // The failure message is built from the folder name and the reason carried by the
            // action.
            substate.copy(
                operations = substate.operations.completeOperation(
                    operationId = action.operationId,
                    OperationStatus.FAILURE,
                    message = MementoStrings.mementoUserStorageSubMachineStrings.creatingFolderFailure(action.failedFolderName, action.reason)
                )
            )
        }

        is CreateFolderSuccess -> {
            val tracking = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.SUCCESS,
                message = EvriNorStrings.commonStrings.success
            )

            // Each storage id in updatedLoadedFoldersMaps replaces that storage's whole tree in
            // both maps; ids not in it keep their trees.
            substate.copy(
                loadedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps,
                loadedFoldersActionMap = substate.loadedFoldersActionMap + action.updatedLoadedFoldersMaps,
                operations = tracking

            )
        }

        is UserClosedFolder -> {
            val storageId = action.folder.mementoFileItem.storageControllerId
            // Closing a folder in a storage with no loaded tree throws. A folder that updateNode
            // does not match leaves the state unchanged.
            val node = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accesing folder that was not open $storageId")
            // Closing also clears isLoading, so a folder closed while its children are still
            // loading no longer shows as loading.
            val newFolderMap = node.updateNode(nodeToFind = action.folder) { it.copy(isLoading = false, isOpen = false) }
            if (newFolderMap != null) {
                substate.copy(loadedFoldersMap = substate.loadedFoldersMap + Pair(storageId, newFolderMap))
            } else {
                substate
            }
        }
        is UserOpenedFolder -> {
            // The load job is launched before the tree lookups below, so it is already running if
            // either lookup throws.
            launchJobAndHandleNetworkException {
                fileStorageFolderOpening(action, substate)(this, it)
            }
            val storageId = action.folder.mementoFileItem.storageControllerId
            val node = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded ${storageId}")
            // The node is marked open and loading straight away while its children are fetched in
            // the job; UserOpenedFolderSuccess later merges updated trees into loadedFoldersMap.
            val updatedNode = node.updateNode(nodeToFind = action.folder) { it.copy(isLoading = true, isOpen = true) }?: throw RuntimeException("Couldn't find file item storage controller $storageId file item ${action.folder}")

            substate.copy(loadedFoldersMap = substate.loadedFoldersMap + Pair(storageId, updatedNode))
        }
        is UserRefreshedSingleStorage -> {
            // A refresh starts only for a storage whose tree is loaded. Either way this branch
            // returns the state unchanged; RefreshRootSuccess is the branch that replaces a
            // storage's root.
            val root = substate.loadedFoldersMap[action.storageId]
            if (root != null) {
                launchJobAndHandleNetworkException {
                    refreshStorageKeepingOpenFolders(action, substate, root)(this, it)
                }
            }
            substate

        }
        is UserOpenedFolderSuccess -> {
            // Only the browsing tree is updated here; the action tree has its own success branch
            // below.
            substate.copy(loadedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps)
        }
        is UserClosedActionFolder -> {
            val storageId = action.folder.mementoFileItem.storageControllerId
            // Mirrors UserClosedFolder on loadedFoldersActionMap, except that a folder updateNode
            // does not find makes the !! throw instead of leaving the state unchanged.
            val node = substate.loadedFoldersActionMap[storageId] ?: throw RuntimeException("Accesing folder that was not open $storageId")
            val newFolderMap = node.updateNode(nodeToFind = action.folder) { it.copy(isLoading = false, isOpen = false) }

            substate.copy(loadedFoldersActionMap = substate.loadedFoldersActionMap + Pair(storageId, newFolderMap!!))
        }
        is UserOpenedActionFolder -> {
            // As with UserOpenedFolder, the job starts before the lookups, and the folder stays
            // marked open and loading in loadedFoldersActionMap until
            // UserOpenedActionFolderSuccess merges new trees.
            launchJobAndHandleNetworkException {
                HandleTokenExceptionsBlock(action, substate)(this, it)
            }
            val storageId = action.folder.mementoFileItem.storageControllerId
            val node = substate.loadedFoldersActionMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded ${storageId}")
            val updatedNode = node.updateNode(nodeToFind = action.folder) { it.copy(isLoading = true, isOpen = true) }?: throw RuntimeException("Couldn't find file item storage controller $storageId file item ${action.folder}")
            substate.copy(loadedFoldersActionMap = substate.loadedFoldersActionMap + Pair(storageId, updatedNode))
        }
        is UserOpenedActionFolderSuccess -> {
            substate.copy(
                loadedFoldersActionMap = substate.loadedFoldersActionMap + action.updatedLoadedFoldersMaps
            )
        }
        is UserRequestedCopy -> {
            // A root item is recognised by having no parent, and the request returns the unchanged
            // state before any operation is registered.
            if (action.sourceFileItem.parent == null) { //Can't copy root
                return substate
            }
            // The operation kind follows the item type: a MementoFile gets a CopyingFileOperation
            // and a MementoFolder gets a CopyingFolderOperation. Both start at progress zero and
            // keep the source name at the destination.
            val (operations, operationId) = when (val item = action.sourceFileItem) { //NOTE sourceFileItem is a snapshot, I don't know actual node position or anything else
                is MementoFile -> {
                    substate.operations.addOperation(
                        operation = CopyingFileOperation(
                            file = item,
                            destinationFolder = action.destinationFolder,
                            destinationName = item.name,
                            progress = "0",
                            progressPercentage = 0.0
                        )
                    )
                }

                is MementoFolder -> {
                    substate.operations.addOperation(
                        operation = CopyingFolderOperation(
                            folder = item,
                            destinationFolder = action.destinationFolder,
                            destinationName = item.name,
                            progressFiles = "0",
                            progressPercentage = 0.0
                        )
                    )
                }
            }
            // The returned job is kept in runningJobs under the operationId, so the copy can be
            // found by its operation later.
            val copyJob = launchJobAndHandleNetworkException(operationId) {
                copyJob(action, operationId, substate, it)
            }
            substate.copy(
                runningJobs = substate.runningJobs + Pair(operationId, copyJob),
                operations = operations
            )
        }

        is CopyFailure -> {
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, action.reason)
            substate.copy(
                operations = updatedOperations
            )
        }

        is TransferProgressUpdate -> {
            // Progress that arrives after the operation has been completed is dropped, so a late
            // update cannot overwrite a finished copy or move. Only operations that
            // getCompletedOperationById does not find are updated.
            val isCompleted = substate.operations.getCompletedOperationById(action.operationId)
            if (isCompleted == null) {
                val updatedOperations = substate.operations.updateOperation(action.operationId, transferProgressOperation(action))
                substate.copy(
                    operations = updatedOperations
                )
            } else {
                substate
            }
        }
        is UserRequestedFileDeletion -> {
            // The parent check matches the copy, move and rename branches and returns before any
            // operation is registered.
            if (action.fileItem.parent == null) {
                //Can't delete root
                return substate
            }
            println("Deleting ${action.fileItem}")
            // isFolder is true only for a MementoFolder; any other item is recorded as a file.
            val isFolder = action.fileItem is MementoFolder
            val (operations, operationId) = substate.operations.addOperation(
                operation = DeletingFileItemOperation(
                    fileName = action.fileItem.name,
                    isFolder = isFolder
                )
            )
            launchJobAndHandleNetworkException(operationId) {
                runFileStorageAction(action, operationId, substate)(this, it)
            }
            substate.copy(
                operations = operations
            )
        }

        is DeletionSuccess -> {
            // A successful deletion completes the operation and merges the updated trees into both
            // maps, the same way rename and folder creation do.
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            val updatedLoadedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps
            val updatedLoadedActionFoldersMap = substate.loadedFoldersActionMap + action.updatedLoadedFoldersMaps
            substate.copy(
                loadedFoldersMap = updatedLoadedFoldersMap,
                loadedFoldersActionMap = updatedLoadedActionFoldersMap,
                operations = updatedOperations
            )
        }

        is DeletionFailure -> {
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, action.reason)
            substate.copy(
                operations = updatedOperations
            )
        }
        is CopySuccess -> {
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            val updatedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps
            // The action tree is built from loadedFoldersMap, so after a copy
            // loadedFoldersActionMap holds the browsing trees plus the updates, as in MoveSuccess.
            val updatedActionFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps
            substate.copy(
                loadedFoldersMap = updatedFoldersMap,
                loadedFoldersActionMap = updatedActionFoldersMap,
                operations = updatedOperations
            )
        }

        is UserRequestedMove -> {
            if (action.sourceFileItem.parent == null) { //Can't move root
                return substate
            }
            // Moving an item onto itself is caught by equality of the source item and the
            // destination folder, before any operation is registered.
            if (action.sourceFileItem == action.destinationFolder) {
                logger.warn("Source and destination are same, no action taken")
                return substate
            }

            val (operations, operationId) = when (val item = action.sourceFileItem) { //NOTE sourceFileItem is a snapshot, I don't know actual node position or anything else
                is MementoFile -> {
                     // Unlike the copy branch, a file move also records the file's size in the
                     // operation.
                     substate.operations.addOperation(
                        operation = MovingFileOperation(
                            file = item,
                            destinationFolder = action.destinationFolder,
                            destinationName = item.name,
                            sizeInBytes = item.size,
                            progress = "0",
                            progressPercentage = 0.0
                        )
                    )
                }
                is MementoFolder -> {
                    substate.operations.addOperation(
                        operation = MovingFolderOperation(
                            folder = item,
                            destinationFolder = action.destinationFolder,
                            destinationName = item.name,
                            progressFiles = "0",
                            progressPercentage = 0.0
                        )
                    )
                }

            }
            // Stored in runningJobs under the operationId, like the copy job.
            val moveJob = launchJobAndHandleNetworkException(operationId) {
                moveJob(action, operationId, substate, it)
            }
            substate.copy(
                runningJobs = substate.runningJobs + Pair(operationId, moveJob),
                operations = operations
            )
        }
        is MoveFailure -> {
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, action.reason)
            substate.copy(
                operations = updatedOperations
            )
        }

        is MoveSuccess -> {
            val updatedOperations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, MementoStrings.mementoUserStorageSubMachineStrings.success)
            // Both trees receive the same merged map, so the action tree becomes the browsing tree
            // plus the updates.
            val updatedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps
            substate.copy(
                loadedFoldersMap = updatedFoldersMap,
                loadedFoldersActionMap = updatedFoldersMap,
                operations = updatedOperations
            )
        }
        is UserRequestedRename -> {
            if (action.fileItem.parent == null) {
                //Can't rename root
                return substate
            }
            val isFolder = action.fileItem is MementoFolder

            // Old and new names are both kept in the operation, and the new name is also passed to
            // runRenameAction on its own.
            val (operations, operationId) = substate.operations.addOperation(
                operation = RenamingFileItemOperation(
                    oldName = action.fileItem.name,
                    newName = action.newName,
                    isFolder = isFolder
                )
            )
            launchJobAndHandleNetworkException(operationId) {
                runRenameAction(action, operationId, action.newName, substate)(this, it)
            }
            substate.copy(
                operations = operations
            )
        }
        is RenameOrCreateFolderFailure -> {
            val updatedOperations = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.FAILURE,
                message = MementoStrings.mementoUserStorageSubMachineStrings.renameFailed(action.name)
            )
            // mapOf replaces the whole problem map with this one entry, so only the latest rename
            // or folder-creation problem is kept until UserSawRenameProblems empties the map.
            substate.copy(
                renameOrCreateFolderProblemMap = mapOf(action.operationId to action.problem),
                operations = updatedOperations
            )
        }
        is UserSawRenameProblems -> {
            substate.copy(renameOrCreateFolderProblemMap = emptyMap())
        }
        is RenameSuccess -> {
            val updatedOperations = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.SUCCESS,
                message = MementoStrings.mementoUserStorageSubMachineStrings.success
            )

            substate.copy(
                loadedFoldersMap = substate.loadedFoldersMap + action.updatedLoadedFoldersMaps,
                loadedFoldersActionMap = substate.loadedFoldersActionMap + action.updatedLoadedFoldersMaps,
                operations = updatedOperations
            )

        }

        is RenameFailure -> {
            // Unlike RenameOrCreateFolderFailure, this failure records no problem entry; only the
            // operation is completed.
            val updatedOperations = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.FAILURE,
                message = MementoStrings.mementoUserStorageSubMachineStrings.renameFailed(action.name)
            )

            substate.copy(
                operations = updatedOperations
            )
        }

        is UserRequestedCancelTransfer -> {
            // Cancelling only drops the transfer's entries from the two problem maps; runningJobs
            // and operations are not touched in this branch.
            val sourceProblemMapWithout = substate.sourceProblemMap - action.transferId
            val transferProblemMap = substate.transferProblemMap - action.transferId
            substate.copy(
                sourceProblemMap = sourceProblemMapWithout,
                transferProblemMap = transferProblemMap
            )
        }

        is UserRequestedSearch -> {
            // Each local controller is cast to LocalStorageController, so a local id whose
            // controller is null or of another type makes the cast throw.
            val localStorageIds = localStorageProvider.listStorageIds()
            val localStorageControllers = localStorageIds.map {
                localStorageProvider.getStorageController(it) as LocalStorageController
            }
            val remoteStorageControllers = remoteStorageProvider.getAllControllers()
            val allControllers = localStorageControllers + remoteStorageControllers
            // An empty selectedStorageIds means that every storage, local and remote, is searched.
            val selectedStorages = if (action.filters.selectedStorageIds.isEmpty()) {
                allControllers
            } else {
                allControllers.filter { action.filters.selectedStorageIds.contains(it.storageId) }
            }
            // One search job per selected storage is launched in the scope the action supplies, so
            // the storages are searched independently. The SearchSuccess and SearchFailure
            // branches add to the entries seeded below.
            selectedStorages.forEach { storage ->
                launchJobAndHandleNetworkException (
                    customScope = action.coroutineScope
                ) {
                    with(FileStorageSearchHandler(action, storage)) { invoke(it) }
                }
            }
            // Membership uses controller equality against the selected list, which splits the
            // selection back into local and remote so each gets its display name from its own
            // provider.
            val selectedLocal = localStorageControllers.filter { it in selectedStorages }
            val localStorageInfo = selectedLocal
                .map {
                    // Every selected local storage needs a storage state here, because of the !!.
                    val storageState = localStorageProvider.getStorageState(it.storageId)!!
                    StorageIdTypeAndDisplayName(
                        it.storageId,
                        it.toSupportedStorageProviderEnum(),
                        storageState.storageMementoName
                    )
                }
            val selectedRemote = remoteStorageProvider.getAllControllers().filter { it in selectedStorages }
            val remoteStorageInfo = selectedRemote
                .map {
                    val displayName = remoteStorageProvider.getCurrentRecordForStorageController(it.storageId).remoteStorageMementoName
                    StorageIdTypeAndDisplayName(it.storageId, it.toSupportedStorageProviderEnum(), displayName)
                }
            // Every selected storage starts with an empty SearchResultsOrFailure, so it shows as
            // searched with no results until its own results arrive. Emptying
            // unfilteredSearchResults also drops the base saved by filters on the previous search.
            var result = (remoteStorageInfo + localStorageInfo).associateWith { SearchResultsOrFailure() }
            return substate.copy(
                //Clear searchResults and failures
                filteredSearchResults = result,
                unfilteredSearchResults = emptyMap()

            )
        }

        //It's either unfiltered (empty) or filtered here
        is UserRequestedFilterSearchResults -> {
            // The unfiltered map is empty until the first filter runs; the current results are
            // then the raw ones and get saved as unfiltered. Later filters start from that saved
            // copy, so filters replace each other rather than stacking: filtering by category A
            // and then by category B filters the raw results by B, not the A subset.
            val filteredSearchResults = if (substate.unfilteredSearchResults.isEmpty()) {
                substate.filteredSearchResults
            } else {
                substate.unfilteredSearchResults
            }
            val preFilterResults = filteredSearchResults
            // An empty category set skips this step. Otherwise each entry keeps only matching
            // results, and an entry that held a failure, with null searchResults, becomes an empty
            // list with no failureReason.
            val categoryFiltered = if (action.filters.fileCategories.isNotEmpty()) {
                preFilterResults.mapValues {
                    SearchResultsOrFailure(it.value.searchResults?.filter {searchResult ->
                        FileCategoryUtil.fileIsInCategory(action.filters.fileCategories, searchResult)
                    } ?: listOf())
                }
            } else {
                preFilterResults
            }
            // When both ends are null the period filter is skipped. A missing or too early start
            // becomes the year of Instant.DISTANT_PAST in the system time zone, and a missing end
            // becomes the current year there, so a range with only an end year keeps everything up
            // to that year.
            val periodFiltered = if (action.filters.yearRange.first == null && action.filters.yearRange.second == null) {
                categoryFiltered
            } else {
                //If first is null or not after the distant past year, use the distant past year. Otherwise use it.
                val begin = if (action.filters.yearRange.first != null) {
                    if (action.filters.yearRange.first!! > Instant.DISTANT_PAST.toLocalDateTime(TimeZone.currentSystemDefault()).year) {
                        action.filters.yearRange.first
                    } else {
                        Instant.DISTANT_PAST.toLocalDateTime(TimeZone.currentSystemDefault()).year
                    }
                } else {
                    Instant.DISTANT_PAST.toLocalDateTime(TimeZone.currentSystemDefault()).year
                }
                val end = action.filters.yearRange.second ?: Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year
                categoryFiltered.mapValues {
                    // The !! cannot fail, because begin is given a value on every path above.
                    SearchResultsOrFailure(SearchUtil.filterResultListByPeriod(it.value.searchResults, begin!!, end))
                }
            }
            // preFilterResults is stored back as the unfiltered base, so after the first filter
            // the saved raw copy stays the same.
            return substate.copy(
                filteredSearchResults = periodFiltered,
                unfilteredSearchResults = preFilterResults
            )
        }

        is UserRequestedClearSearchFilters -> {
            // There is nothing to restore until a filter has run. Otherwise the saved raw results
            // are shown again, and the saved copy is kept for the next filter.
            if (substate.unfilteredSearchResults.isEmpty()) {
                substate
            } else {
                substate.copy(
                    filteredSearchResults = substate.unfilteredSearchResults
                )
            }
        }
        is SearchSuccess -> {
            // The parts of the key are looked up according to isLocalStorage. The local branch
            // needs a storage state for the id, and both branches need a controller, or the !!
            // below throws.
            val (controller, displayName) = if (action.isLocalStorage) {
                val storageController = localStorageProvider.getStorageController(action.storageId)
                val storageState = localStorageProvider.getStorageState(action.storageId)!!
                Pair(storageController, storageState.storageMementoName)
            } else {
                val storageController = remoteStorageProvider.getStorageController(action.storageId)
                val displayName = remoteStorageProvider.getCurrentRecordForStorageController(action.storageId).remoteStorageMementoName
                Pair(storageController, displayName)
            }

            val filteredSearchResults = substate.filteredSearchResults
            val storageTypeAndName = StorageIdTypeAndDisplayName(
                storageId = controller!!.storageId,
                storageType = controller.toSupportedStorageProviderEnum(),
                displayName = displayName
            )
            // The key must equal the one seeded by UserRequestedSearch: the same id, type and
            // display name. A display name that has changed creates a second entry. Results from
            // several SearchSuccess actions for one storage are appended, so a storage with 3
            // results that then gets 2 more shows 5.
            val searchResultsOrFailure = filteredSearchResults[storageTypeAndName]
            val currentValue = searchResultsOrFailure?.searchResults ?: listOf()
            val newValue = SearchResultsOrFailure(searchResults = currentValue + action.results)

            substate.copy(
                filteredSearchResults = filteredSearchResults + Pair(storageTypeAndName, newValue)
            )
        }

        is SearchFailure -> {

            // The remote provider is tried first. Any exception from either remote lookup sends
            // the failure to the local provider instead, and that path returns from the function.
            val controller: StorageController?
            val displayName: String?
            try {
                controller = remoteStorageProvider.getStorageController(action.storageId)
                displayName = remoteStorageProvider.getCurrentRecordForStorageController(action.storageId).remoteStorageMementoName
            } catch (e: Exception) {
                val localController = localStorageProvider.getStorageController(action.storageId)
                val storageState = localStorageProvider.getStorageState(action.storageId)!!
                return substate.copy(
                    filteredSearchResults = substate.filteredSearchResults + Pair(StorageIdTypeAndDisplayName(
                        localController!!.storageId, localController.toSupportedStorageProviderEnum(), storageState.storageMementoName),
                        SearchResultsOrFailure(failureReason = action.failureReason))
                )
            }

            val filteredSearchResults = substate.filteredSearchResults

            val storageTypeAndName = StorageIdTypeAndDisplayName(
                storageId = controller!!.storageId,
                storageType = controller.toSupportedStorageProviderEnum(),
                displayName = displayName
            )

            // A failure replaces the storage's entry, which drops the results collected for it so
            // far.
            substate.copy(
                filteredSearchResults = filteredSearchResults + Pair(storageTypeAndName, SearchResultsOrFailure(failureReason = action.failureReason))
            )
        }

        is UserRequestedShowSearchResult -> {
            val fileToShow = action.searchResultToShow
            val storageId = fileToShow.storageControllerId
            val controller = fileToShow.storageController
            // A random id links the scroll request set here to the job: loadFileToShowJob receives
            // the same id, and ShowResultReady sets a scroll request from the id it carries.
            val requestId = Random.nextULong()
            // For local storages the controller supplies the path to the item; for other storages
            // the item supplies it.
            val fileToShowPath = if (controller is LocalStorageController) {
                val result = controller.getFileItemParents(fileToShow)
                result
            }   else {
                val reverse = fileToShow.mementoPathFromParentFolder()
                reverse
            }

            launchJobAndHandleNetworkException {
                loadFileToShowJob(substate, storageId, fileToShowPath, action, requestId)
            }
            // The scroll request starts with no item. ShowResultReady replaces the storage's tree
            // and sets the item to scroll to.
            return substate.copy(
                scrollToRequest = ConsumableScrollRequest(requestId, storageId, null)

            )
        }

        is ShowResultReady -> {
            substate.copy(
                loadedFoldersMap = substate.loadedFoldersMap + Pair(action.storageId, action.updatedLoadedFolders),
                scrollToRequest = ConsumableScrollRequest(action.requestId, action.storageId, action.itemToShow)
            )
        }

        is UserRequestedClearSearch -> {
            substate.copy(
                filteredSearchResults = emptyMap(),
                unfilteredSearchResults = emptyMap()
            )
        }
        is RefreshRootSuccess -> {
            // The refreshed root replaces the storage's tree in loadedFoldersMap only;
            // loadedFoldersActionMap keeps its own tree.
            substate.copy(loadedFoldersMap = substate.loadedFoldersMap + mapOf(Pair(action.storageId, action.root)))
        }

    }
}
