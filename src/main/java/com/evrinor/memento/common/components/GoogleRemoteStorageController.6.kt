package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.utils.logging.Logger
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import java.io.EOFException

/**
 * Google Drive backed [RemoteStorageController].
 */
class GoogleRemoteStorageController(val logger: Logger, private val preparedUrlBuilder: URLBuilder) : RemoteStorageController {

    @Throws(
        Sha256FinalizedException::class,
        AccountCommunicatorExceptions.FileItemDoesNotExistException::class,
        AccountCommunicatorExceptions.UploadAlreadyRunning::class,
        DestinationAndCalculatedHashesNotMatchingException::class,
        SourceAndCalculatedHashesNotMatchingException::class,
        EOFException::class
    )
    /**
     * Replaces the content of an existing remote file through a resumable upload session opened
     * against the file's current id, and returns the file as reported after the upload.
     */
    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: Long,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit,
        ): MementoFile {
        logger.debug("FILE ACTION: Update file ${file.describe()}")

        // An empty update replaces the remote file with a freshly created empty one
        if (newFileSize == 0L) {
            // The cast assumes every MementoFile passed here is a MementoFileItem; any other
            // subtype fails with ClassCastException before anything is deleted.
            delete(file as MementoFileItem, true)
            // Deletion happens first, so if creation then fails the remote file is already gone
            // and the caller is left with neither copy.
            return createEmptyFile(file.name, file.parent)
        }

            val fileName = file.name
            val parentInfo = file.parent
            val fileId = file.location.provideFileId()


            // The existing file id is passed so the session updates that file in place instead of
            // creating a new one with the same name under the same parent.
            val session = createResumableUpload(fileName, parentInfo, fileId, false)

            // The caller's progress callback is not forwarded; an empty lambda is passed instead,
            // so no progress is reported during an update.
            val update = uploadOrUpdate(
                file.parent,
                file.name,
                newData,
                newFileSize,
                { },
                expectedSourceHashAndAlgorithm,
                session
            )
            return update
    }

    override suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean) {
        logger.debug("FILE ACTION: Trash file ${fileItem.describe()}")
        // Trashing is reversible on the Drive side; permanent deletion removes the file outright.
        when (permanentDelete) {
            true -> permanentlyDelete(fileItem)
            false -> {
                val options = fixedClone(preparedUrlBuilder).apply {
                    appendPathSegments("files/${fileItem.location.provideFileId()}")
                    // Restricts the PATCH response to these fields so it can be deserialized into
                    // GoogleDriveFile.
                    parameters.append("fields", "id,name,mimeType,size,parents,shared")
                }
                val response: GoogleDriveFile = retryBlock(
                    {
                        httpClient.patch(options) {
                            contentType(ContentType.Application.Json)
                            setBody(mapOf("trashed" to true))
                        }.body()
                    },
                    { logger.debug("Retrying request after: ${it.message}") },
                    { logger.debug("Request failed: ${it.message}") }
                )
            }
        }
    }

    private suspend fun permanentlyDelete(fileItem: MementoFileItem) {
        logger.debug("FILE ACTION: Delete file ${fileItem.describe()}")
        assertIsGoogleFileItem(fileItem)
        val options = fixedClone(preparedUrlBuilder).apply {
            appendPathSegments("files/${fileItem.location.provideFileId()}")
        }
        // The DELETE is retried on failure, and the response body is never read.
        retryBlock(
            {
                httpClient.delete(options)
            },
            { logger.debug("Retrying request after: ${it.message}") },
            { logger.debug("Request failed: ${it.message}") }
        )
    }
}
