package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.GoogleDriveFileLocation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.utils.logging.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.http.takeFrom
import kotlin.js.JsName
import kotlinx.coroutines.launch

class GoogleRemoteStorageController internal constructor(internal val httpClient: HttpClient, accessToken: String, private val rootFolder: MementoFolder? = null) : RemoteStorageController {
    private val logger = Logger("GoogleRemoteStorageController")

    private val preparedUrlBuilder: URLBuilder

    @Suppress("OVERLOADS_INTERFACE")
    @JsName("uploadFile")
    override suspend fun uploadFile(
            parent: MementoFolder,
            name: String,
            source: OkioTransferSource,
            fileSize: ULong,
            overwrite: Boolean,
            expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
            progress: suspend (ULong) -> Unit
    ): MementoFile {
        logger.debug("FILE ACTION: Upload file $name")

        // Overwrite requires exactly one existing item with this name; if none or several match,
        // singleOrNull gives null and the upload is refused instead of creating a duplicate.
        if (overwrite) {
            val children = parent.listFileItems()
            val fileToOverwrite = children.singleOrNull { it.name == name }
            fileToOverwrite?.let {
                // The old file is deleted before the new upload starts, so a failed upload
                // afterwards leaves no file under this name.
                it.delete(true)
            } ?: run {
                logger.debug("file not found $name")
                throw AccountCommunicatorExceptions.CannotOverwriteException()
            }

        }
        // A zero-byte file is created directly, because a resumable upload session has no content
        // to send.
        if (fileSize == 0UL) {
            return createEmptyFile(name = name, parent = parent)
        }
        val uploadSession = createResumableUpload(name, parent, null, true)
        return uploadOrUpdate(parent = parent,
                name = name,
                source = source,
                fileSize = fileSize,
                progress = progress,
                sourceHashAndAlgorithm = expectedSourceHashAndAlgorithm,
                uploadSession = uploadSession
        )
    }

    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        logger.debug("FILE ACTION: Create folder ${parentFolder.describe()} $name")
        // Checking the name first lets a clash be reported before any request is sent; a 409 from
        // the server is still mapped to AlreadyExistsException below.
        checkIfCreateOrRenameIsPossible(name, parentFolder, null)

        val urlBuilder = preparedUrlBuilder.fixedClone().apply {
            path("/drive/v3/files")
        }

        return retryBlock({
            // The cast throws if the folder is not a GoogleMementoFolder, because its fileId is
            // needed as the parent id.
            parentFolder as GoogleMementoFolder
            httpClient.post {
                url {
                    takeFrom(urlBuilder)
                }
                contentType(ContentType.Application.Json)
                // Drive represents a folder as a file with the folder MIME type, so creating one
                // is a plain file-create call.
                setBody(
                    mapOf(
                        "name" to name,
                        "mimeType" to "application/vnd.google-apps.folder",
                        "parents" to listOf<String>(parentFolder.fileId)
                    )
                )
            }.body<GoogleDriveFile>()

        }, {}, catchBlock = {
            if (it is ClientRequestException) {
                when (it.response.status) {
                    HttpStatusCode.Conflict -> throw AccountCommunicatorExceptions.AlreadyExistsException()
                    else -> {
                        throw it.toMementoAccountException()
                    }
                }

            }
        }).toMementoFolder(parentFolder)
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        logger.debug("FILE ACTION: Get file ${parentFolder.describe()} $fileName}")
        assertIsGoogleFileItem(parentFolder)
        val thisFolderList = listFiles(parentFolder)
        // Matching is by exact name and type; if the name is missing or appears more than once,
        // FileItemDoesNotExistException is thrown.
        return thisFolderList.filter { it.name == fileName && it is MementoFile}.singleOrNull() as MementoFile?
                ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    override suspend fun getFileData(file: MementoFile, progress: (FileTransferStep, ULong) -> Unit): OkioTransferSource {
        logger.debug("FILE ACTION: Get file data ${file.describe()}")
        assertIsGoogleFileItem(file)
        val url = preparedUrlBuilder.fixedClone().apply {
            appendPathSegments("files/${file.location.provideFileId()}")
            parameters.append("alt", "media")
        }

        val fileLocation = file.location as GoogleDriveFileLocation
        // Google app files have no binary content to fetch with alt=media, so they are read from
        // their export link instead, forced to HTTPS.
        val urlAndProtocol = if (fileLocation.fileIsGoogleAppFile) {
            URLBuilder(fileLocation.exportLink).apply {
                protocol = URLProtocol.HTTPS
            }
        } else {
            url
        }
        // One 1 MiB buffer is reused for every read, so each chunk must be written to the transfer
        // channel before the next read overwrites it.
        val ktorReadBuffer = ByteArray(1024*1024)
        val okioTransferChannel = OkioTransferChannel()
        progress(FileTransferStep.GETTING_DOWNLOAD_STREAM, 0UL)
        // Streams the response body into the transfer channel in the background
        okioTransferChannel.coroutineScope.launch {
            httpClient.prepareGet {
                url {
                    takeFrom(urlAndProtocol)
                }
            }.execute { response ->
                val body = response.bodyAsChannel()
                var downloadedBytes = 0UL
                while (true) {
                    // readAvailable returns a negative count only once the response body is closed
                    // and fully read, so that is the only exit from the loop; a zero read just
                    // loops again.
                    val read = body.readAvailable(ktorReadBuffer)
                    if (read < 0) {
                        break
                    }
                    okioTransferChannel.write(ktorReadBuffer, read)
                    downloadedBytes += read.toULong()
                    progress(FileTransferStep.DOWNLOADING, downloadedBytes)
                }
                // Closing the channel after the loop tells the reader that the download is
                // complete; it is only reached when the body ends normally.
                okioTransferChannel.close()
            }
        }
        // The channel is returned before any bytes arrive; the caller reads while the launched
        // coroutine is still filling it.
        return okioTransferChannel
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        logger.debug("FILE ACTION: Get folder data ${parentFolder.describe()} $folderName")
        assertIsGoogleFileItem(parentFolder)
        val thisFolderList = listFiles(parentFolder)
        // As in getFile, a missing name or a duplicate folder name both end in
        // FileItemDoesNotExistException.
        return thisFolderList.filter { it.name == folderName && it is MementoFolder }.singleOrNull() as MementoFolder?
                ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

}
