package com.evrinor.memento.common.components

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.parametersOf
import io.ktor.http.takeFrom

public class GoogleRemoteStorageController : RemoteStorageController {
    /**
     * Reused for every response body parsed in this controller.
     */
    private val gson: Gson = Json.createGson()
    /**
     * Every request starts from a clone of this builder, so the base path and prettyPrint
     * parameter are never mutated by per-call additions.
     */
    private val preparedUrlBuilder: URLBuilder =
        URLBuilder(
            protocol = Url(GoogleDrive.baseUrl).protocol,
            host = Url(GoogleDrive.baseUrl).host,
            pathSegments = Url(GoogleDrive.baseUrl).pathSegments,
            parameters =
                parametersOf(
                    "prettyPrint",
                    true.toString(),
                )
        )


    internal suspend fun fastMove(
        sourceFileItem: MementoFileItem, destinationFolder: MementoFolder, finalName: String
    ): GoogleDriveFile {
        // Drive moves a file by swapping parents in a single PATCH that also sets the new name, so
        // no content is copied. For example, moving from folder A to folder B adds addParents=B
        // and removeParents=A.
        val urlToCall =
            preparedUrlBuilder.fixedClone().apply {
                parameters.append("fields","id,name,mimeType,size,parents,shared")
                appendPathSegments(listOf("files/${sourceFileItem.location.provideFileId()}"))
                parameters.append(
                    "addParents", destinationFolder.location.provideFileId()
                )
                // parent must be non-null here; a file item with no parent throws before any
                // request is sent.
                parameters.append("removeParents", sourceFileItem.parent!!.location.provideFileId())
            }
        val result = retryBlock(
            {
                val response = getResponse {
                    it.url.takeFrom(urlToCall)
                    it.method = io.ktor.http.HttpMethod.Patch
                    it.contentType(ContentType.Application.Json)
                    val jsonBody = JsonObject()
                    jsonBody.addProperty("name", finalName)

                    it.setBody(jsonBody.toString())
                }
                gson.fromJson(response.bodyAsText(), GoogleDriveFile::class.java)
            },
            { isRetriable(it) },
            { prepareForRetry(it) }
        )
        return result
    }

    @Throws(AccountCommunicatorExceptions.CannotOverwriteException::class)
    internal suspend fun recursiveMove(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        stopAtFileId: String?,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = setOf()
    ): MementoFileItem  {
        val id = sourceFileItem.location.provideFileId()
        // singleOrNull yields null if no entry matches this item and also if more than one does,
        // so duplicate entries for one item are silently ignored.
        val modifyDuringTransfer = modificationsToApply.singleOrNull {
            it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId()
        }
        // Supplying both the caller's newName and a per-item rename is ambiguous, so it fails
        // instead of picking one.
        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }
        val finalName = newName ?: modifyDuringTransfer?.newName ?: sourceFileItem.name
        val finalOverwrite = overwrite || (modifyDuringTransfer?.overwrite ?: false)
        // Overwrite requires an existing item with the final name; if none exists, or if several
        // do, it throws CannotOverwriteException instead of proceeding.
        if (finalOverwrite) {
            val fileToOverwrite = destinationFolder.listFileItems().singleOrNull {
                it.name == finalName
            }
            if (fileToOverwrite == null) {
                throw AccountCommunicatorExceptions.CannotOverwriteException()
            }
            // The clash is deleted before the move so that the name is free when the item arrives.
            fileToOverwrite.delete(true)
        }
        when(sourceFileItem) {
            is MementoFolder -> {
                //Folder move, we move every file one by one
                val mergeFolder = destinationFolder.listFileItems().filterIsInstance<MementoFolder>().singleOrNull {
                    it.name == finalName
                }
                // An existing folder with the same name is reused, so its contents are merged with
                // the moved items rather than replaced.
                val newDestinationOrMergeFolder = if (mergeFolder == null) {
                    createFolder(finalName, destinationFolder)
                } else {
                    mergeFolder
                }
                sourceFileItem.listFileItems().forEach {
                    when(it) {
                        is MementoFile -> {
                            // Files pass a null name, so only modificationsToApply can rename or
                            // overwrite them.
                            moveFileItem(
                                it,
                                newDestinationOrMergeFolder,
                                null,
                                false,
                                modificationsToApply
                            ) { }
                        }
                        is MementoFolder -> {
                            // The check compares the id of the folder being moved, not the child,
                            // so once the folder whose id equals stopAtFileId is reached, none of
                            // its subfolders are descended into, while its direct files are still
                            // moved.
                            if (id != stopAtFileId) {
                                recursiveMove(
                                    it,
                                    newDestinationOrMergeFolder,
                                    stopAtFileId,
                                    newName = null,
                                    overwrite = false,
                                    modificationsToApply = modificationsToApply
                                )
                            }
                        }
                    }
                }
                // The source folder is deleted after its children are handled, so any subfolder
                // skipped by the stopAtFileId check is deleted along with it.
                permanentlyDelete(sourceFileItem)
                return newDestinationOrMergeFolder
            }
            is MementoFile -> {
                val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                return updatedFile.toMementoFile(destinationFolder)
            }
        }
    }
}
