package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.util.util.disableEvriNorIdentitySigning
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType

class GoogleRemoteStorageController(
    private val httpClient: HttpClient,
    credentials: GoogleAuthCredentials,
    override val token: String,
    rootPathString: String,
    isForScopeReset: Boolean = false
) : RemoteStorageController {

    private val preparedUrlBuilder: URLBuilder = URLBuilder("https://www.googleapis.com/drive/v3/")

    companion object

    /**
     * Returns the copied file, or the created or merged destination folder.
     */
    private suspend fun recursiveCopy(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        stopAtFileId: String?,
        newNameParam: String?,
        overwriteParam: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>
    ): MementoFileItem {
        val sourceFileId = sourceFileItem.location.provideFileId()
        val destinationId = destinationFolder.location.provideFileId()

        // singleOrNull throws if more than one entry targets the same file id. It returns null
        // when none does.
        val modifyDuringTransfer =
            modificationsToApply.singleOrNull { it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId() }

        // A name may come from the parameter or from a matching modification entry, never both.
        // With neither, the source name is kept.
        val newName = if (newNameParam == null && modifyDuringTransfer?.newName != null) {
            modifyDuringTransfer.newName
        } else if (newNameParam != null && modifyDuringTransfer?.newName == null) {
            newNameParam
        } else if (newNameParam != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }
        else {
            sourceFileItem.name
        }
        // Either source turns overwrite on, and a missing modification entry counts as false.
        val overwrite = overwriteParam || modifyDuringTransfer?.overwrite ?: false

        // Overwrite deletes exactly one same-named item first. Zero or several matches throw
        // CannotOverwriteException before anything is copied.
        if (overwrite) {
            val existingFileItemsOnDestinationFolder = destinationFolder.listFileItems()
            val fileToOverwrite =
                existingFileItemsOnDestinationFolder.singleOrNull() { it.name == newName }
                    ?: throw AccountCommunicatorExceptions.CannotOverwriteException()
            fileToOverwrite.delete(true)
        }

        when (sourceFileItem) {
            is MementoFile -> {
                // The shared builder is cloned so that appended segments and parameters never
                // build up on the base URL across calls.
                val copyFileUrl = preparedUrlBuilder.fixedClone()
                copyFileUrl.appendPathSegments("files/${sourceFileItem.location.provideFileId()}/copy")
                copyFileUrl.parameters.append("fields", "id,name,mimeType,size,parents,shared")
                val url = copyFileUrl.build()
                val fileWithNewParent = GoogleDriveFile(
                    name = newName,
                    parents = listOf(destinationId)
                )
                val copiedFile = httpClient.post(url) {
                    disableEvriNorIdentitySigning()
                    provideAuthHeader(this)
                    contentType(ContentType.Application.Json)
                    setBody(fileWithNewParent)

                }.body<GoogleDriveFile>()
                return copiedFile.toMementoFile(destinationFolder)
            }
            is MementoFolder -> {
                // Merge into an existing folder with the same name, otherwise create a new one
                val existingFolderInNewDestinationWithSameNameAsMergedFolder =
                    destinationFolder.listFileItems().filterIsInstance<MementoFolder>()
                        .singleOrNull { it.name == newName }
                // A name match reuses the existing folder, so a copy merges into it. If the
                // destination holds two folders with that name, singleOrNull yields null and a new
                // folder is created.
                val newDestinationOrMergeFolder = existingFolderInNewDestinationWithSameNameAsMergedFolder ?: createFolder(newName, destinationFolder)
                sourceFileItem.listFileItems().forEach { child ->
                    when (child) {
                        is MementoFile -> {
                            // Files inside a folder never get a rename or forced overwrite. Only
                            // modification entries can change them.
                            copyFileItem(child, newDestinationOrMergeFolder, null, false, modificationsToApply) { }
                        }
                        is MementoFolder -> {
                            // The check compares the current source folder's id, not the child's.
                            // Subfolders of the folder whose id equals stopAtFileId are skipped,
                            // but its files are still copied.
                            if (sourceFileId != stopAtFileId) {
                                recursiveCopy(child, newDestinationOrMergeFolder, stopAtFileId, null, false, modificationsToApply)
                            }
                        }
                    }

                }
                return newDestinationOrMergeFolder
            }
        }
    }
}
