/*
 * Helpers the cloud storage controllers call around their HTTP work. storageRequest runs a request
 * through retryBlock and turns the final failure into storage exceptions, and provideAuthHeader
 * adds a bearer token from the provider's current record. transferMerging and the two
 * case-insensitive checks apply the rules of storages that treat names differing only in case as
 * equal: they merge same-named folders and report clashes before any data moves. fillFrom streams
 * a download body into an OkioTransferChannel and reports the running byte count.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.file_validation.DefaultCheckers
import com.evrinor.memento.common.components.file_validation.FileNameProblemException
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.util.FileItemTransferUtil
import com.evrinor.memento.common.util.OkioTransferChannel
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readAvailable
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

// Shared by the Dropbox and OneDrive controllers: their requests, and the rules of storages whose
// names ignore case; the auth header and the download copy serve the Google controller too.

/**
 * Runs one request of a cloud storage controller, retried while the network fails. A 401 becomes
 * InvalidToken with the stored token, a 429 ServerThrottling; another client error becomes what
 * clientError makes of it, or is thrown as it is when that gives null.
 */
internal suspend fun <ReturnType> RemoteStorageProvider.storageRequest(
    storageId: String,
    clientError: suspend (ClientRequestException) -> Exception? = { null },
    block: suspend () -> ReturnType,
): ReturnType = retryBlock(
    block,
    { PlatformKtorExceptionHandler.handleClientException(this) is CommonClientException.NetworkException },
    {
        // Runs on the exception that ends the retries; every path below throws, so this lambda
        // never returns a value.
        val handledException = PlatformKtorExceptionHandler.handleClientException(this)
        if (handledException is ClientRequestException) {
            // 401 is tested before clientError, so a controller's clientError never sees it.
            if (handledException.response.status == HttpStatusCode.Unauthorized) {
                // The record must hold a token; otherwise !! throws a NullPointerException instead
                // of InvalidToken.
                throw AccountCommunicatorExceptions.InvalidToken(
                    getCurrentRecordForStorageController(storageId).authorizationAndRefreshToken!!
                )
            }
            // Any other client status reaches clientError, and a null result rethrows the handled
            // ClientRequestException itself.
            throw clientError(handledException) ?: handledException
        }
        throw handledException
    },
)

/**
 * The token is read from the provider on every request, so a refreshed token is used at once.
 */
internal fun HttpRequestBuilder.provideAuthHeader(remoteStorageProvider: RemoteStorageProvider, storageId: String) {
    // A storage with no stored token throws here, before the request is sent.
    val token = remoteStorageProvider.getCurrentRecordForStorageController(storageId).authorizationAndRefreshToken!!.token
    header(HttpHeaders.Authorization, "Bearer $token")
}

/**
 * Copy or move inside one storage with the name and replacement chosen for each item. A folder that
 * meets a folder of the same name (in any case) is merged into it item by item; anything else goes in
 * one call of relocate(item, destination folder, final name).
 */
internal suspend fun StorageController.transferMerging(
    sourceFileItem: MementoFileItem,
    destinationFolder: MementoFolder,
    newName: String?,
    overwrite: Boolean,
    modificationsToApply: Set<ModifyDuringTransfer>,
    isCopy: Boolean,
    relocate: suspend (MementoFileItem, MementoFolder, String) -> MementoFileItem,
): MementoFileItem {
    // singleOrNull gives null both when no entry names this item and when several do, so
    // duplicates act like none.
    val modifyDuringTransfer = modificationsToApply.singleOrNull { it.fileItem == sourceFileItem }
    val finalName = FileItemTransferUtil.determineName(sourceFileItem.name, newName, modifyDuringTransfer?.newName, null)
    // Matches ignore case: with finalName Notes, existing items named notes and NOTES both count.
    val sameName = destinationFolder.listFileItems().filter { it.name.equals(finalName, ignoreCase = true) }
    // Overwriting needs exactly one same-named item, which is deleted before relocate runs; none
    // or several throw CannotOverwriteException.
    if (overwrite || modifyDuringTransfer?.overwrite == true) {
        val fileToOverwrite = sameName.singleOrNull() ?: throw AccountCommunicatorExceptions.CannotOverwriteException()
        fileToOverwrite.delete(true)
    } else {
        // Merging needs a single same-named item that is a folder; a same-named file or several
        // matches fall through to relocate.
        val mergeFolder = sameName.singleOrNull() as? MementoFolder
        if (sourceFileItem is MementoFolder && mergeFolder != null) {
            // Children recurse with no new name and no overwrite flag, but their own entries in
            // modificationsToApply still apply. For example, moving folder A holding x and y onto
            // an existing a transfers x and y into a, then deletes A.
            sourceFileItem.listFileItems().forEach {
                transferMerging(it, mergeFolder, null, false, modificationsToApply, isCopy, relocate)
            }
            // What was not moved out goes with the source folder.
            if (!isCopy) delete(sourceFileItem, true)
            // The existing folder is the result, and relocate is never called for the source
            // folder itself.
            return mergeFolder
        }
    }
    return relocate(sourceFileItem, destinationFolder, finalName)
}

/**
 * Transfer checks into a storage whose names ignore case: source names against its rules, duplicates
 * and case clashes among the sources, free space (for data from another storage, or any copy), and
 * only when all that passes, clashes with the target folder.
 */
internal suspend fun StorageController.caseInsensitiveTransferProblems(
    nameRuleChecker: NameRuleChecker,
    sourceSet: Set<MementoFileItem>,
    targetFolder: MementoFolder,
    isCopy: Boolean,
): List<FileOperationProblem> {
    val problems = mutableListOf<FileOperationProblem>()
    val fullSubtrees = mutableListOf<MementoFolderWithFullSubtree>()
    // Counts the bytes the transfer would add; sources moved within this storage add 0.
    var totalSizeOfSource = 0uL
    sourceSet.forEach {
        val sourceStorageController = it.storageController!!
        // A move inside this account adds no new data.
        val addsData = isCopy || sourceStorageController.storageId != storageId
        // Checks the top-level name only; names inside folders are checked on the loaded subtree
        // below.
        problems += nameRuleChecker.namingProblemsSingle(it.name, it)
        when (it) {
            is MementoFile -> if (addsData) totalSizeOfSource += it.size
            is MementoFolder -> {
                val fullSubtreeSource = sourceStorageController.loadFullSubtree(it)
                fullSubtrees.add(fullSubtreeSource)
                problems += nameRuleChecker.namingProblems(fullSubtreeSource)
                problems += DefaultCheckers.checkForCapitalisation(fullSubtreeSource)
                if (addsData) totalSizeOfSource += DefaultCheckers.calculateSize(fullSubtreeSource)
            }
        }
    }
    val storageInfo = getStorageInfo()
    // Free space is totalSize minus usedSize. For example, 100 total and 90 used leaves 10 to
    // compare with the summed source size.
    problems += DefaultCheckers.checkIfSpaceIsSufficient(totalSizeOfSource, storageInfo.totalSize - storageInfo.usedSize)
    // Looks for duplicates and case clashes among the top-level sources only; clashes deeper down
    // come from checkForCapitalisation above.
    problems += DefaultCheckers.checkLevelForDuplicates(sourceSet)
    problems += DefaultCheckers.checkLevelForCapitalisation(sourceSet)
    // The target folder is compared only once the sources have no problems, so target clashes are
    // never mixed with source problems.
    if (problems.isNotEmpty()) {
        return problems
    }
    return DefaultCheckers.transferProblems(sourceSet, fullSubtrees, targetFolder)
}

/**
 * Throws FileNameProblemException when the name breaks the storage's rules, else
 * NameNotUniqueException when the parent holds the name already, in any case.
 */
internal suspend fun caseInsensitiveCreateOrRenameCheck(
    nameRuleChecker: NameRuleChecker,
    name: String,
    parent: MementoFileItem,
    source: MementoFileItem?,
) {
    val fileNameProblems = nameRuleChecker.namingProblemsSingle(name, parent)
    if (fileNameProblems.isNotEmpty()) {
        throw FileNameProblemException(fileNameProblems)
    }
    // Throws ClassCastException when parent is not a MementoFolder; a non-null result becomes the
    // exception's only entry.
    nameRuleChecker.fileNameIsUnique(name, parent as MementoFolder, source, true)?.let {
        throw NameNotUniqueException(name, listOf(it))
    }
}

// Copies a download response into the transfer channel, reporting the bytes received so far
internal suspend fun OkioTransferChannel.fillFrom(
    response: HttpResponse,
    readBuffer: ByteArray,
    progress: (FileTransferStep, ULong) -> Unit
) {
    val body = response.bodyAsChannel()
    var downloadedBytes = 0UL
    while (true) {
        // Suspends until bytes arrive and returns how many were copied into readBuffer, or -1 once
        // the body ends.
        val read = body.readAvailable(readBuffer)
        if (read < 0) break
        writeData(readBuffer, 0, read)
        downloadedBytes += read.toULong()
        // Reports the running total, not the chunk size: reads of 8192 and 4000 bytes report 8192,
        // then 12192.
        progress(FileTransferStep.DOWNLOADING, downloadedBytes)
    }
}
