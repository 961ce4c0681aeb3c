/*
 * Supplies the default English texts for the storage operations sub-machine: labels, progress
 * lines and failure messages. Most members are open so a locale subclass can override them. The
 * plain val and fun members keep this text in every subclass. Message functions interpolate caller
 * values straight into templates, and the UInt and ULong counts print as decimal numbers.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions
import kotlin.UInt
import kotlin.ULong

public abstract class MementoUserStorageSubMachineStrings : LocalizationDefinitions {

    val operationsLabel = "Remote storage"
    open val syncingRemoteStorageCredentials = "Synchronizing remote storage state"
    open val success = "Success"
    open val unknownStorageName = "Unknown storage name"

    fun addingRemoteStorageAccount(accountType: String) = "Adding $accountType account"
    open val failure = "Failure"
    open val copyOperationVerb = "copy"
    open val moveOperationVerb = "move"


    /**
     * Reads the verb members at call time, so overriding copyOperationVerb or moveOperationVerb is
     * enough to translate this line; true gives "Starting copy operation" and false gives
     * "Starting move operation".
     */
    open fun startingOperation(isCopy: Boolean) =
        "Starting ${if (isCopy) copyOperationVerb else moveOperationVerb} operation"


    fun creatingFolder(folderName: String) = "Creating $folderName folder"
    /**
     * Yields the reason text alone, or an empty string when reason is null.
     */
    fun creatingFolderFailure(folderName: String, reason: String?) = "${reason ?: ""}"
    fun creatingFolderSuccess(folderName: String) = "Creating folder $folderName succeeded."

    fun removingRemoteStorageAccount(accountName: String) = "Removing $accountName account"
    fun renamingRemoteStorageAccount(accountName: String) = "Renaming account $accountName succeeded"

    fun removingRemoteStorageAccountBecauseOfError(accountType: String) =
        "Removing $accountType account"

    open val missingScope =
        "Missing permissions, please make sure drive permission is present when approving!"
    /**
     * For 3 of 10 files this yields "3/10 files"; the move variant below gives "3/10" without the
     * word files.
     */
    open fun copyFolderOperationDescription(filesCopied: UInt, totalFiles: UInt, bytesCopied: ULong, totalBytes: ULong) =
        "$filesCopied/$totalFiles files"
    open fun moveFolderOperationDescription(filesCopied: UInt, totalFiles: UInt, bytesCopied: ULong, totalBytes: ULong) =
        "$filesCopied/$totalFiles"

    /**
     * Both file variants produce the same text, e.g. 512 and 1024 give "Copied bytes 512 out of
     * 1024".
     */
    open fun copyFileOperationDescription(bytesCopied: ULong, totalBytes: ULong) = "Copied bytes $bytesCopied out of $totalBytes"
    open fun moveFileOperationDescription(bytesCopied: ULong, totalBytes: ULong) = "Copied bytes $bytesCopied out of $totalBytes"

    open fun deletingFile(fileName: String) = "Deleting $fileName"
    open fun renamingFileItem(oldName: String, newName: String) = "$oldName to $newName"

    open fun operationFailed(reason: String) = "Operation failed, reported reason: $reason"
    open val showingSearchPath = "Navigating to selected file item."
    open fun renameFailed(itemName: String) = "Item: $itemName already exists."

    open val searchFailed = "Search failed"
}
