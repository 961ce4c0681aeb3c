/*
 * Connects the storage layer to a user's OneDrive through Microsoft Graph, mapping Graph's drive
 * items to Memento files and folders. Every call builds a Graph URL from a cloned base builder,
 * sends it through the provider's storageRequest wrapper with a bearer token, and decodes the JSON
 * answer into Microsoft types before converting them. Uploads read the source in chunks, hash each
 * chunk locally as it is sent, and compare the results with the expected source hash and the hash
 * Graph reports afterwards. Copies are asynchronous on Graph's side and are polled until done,
 * while moves and renames are single PATCH requests. Name checks before create, rename and
 * transfer share one case-insensitive rule set.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.deployment.CloudApiBaseUrls
import com.evrinor.common.util.fixedClone
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.components.microsoft.MicrosoftCopyStatus
import com.evrinor.memento.common.components.microsoft.MicrosoftDrive
import com.evrinor.memento.common.components.microsoft.MicrosoftDriveList
import com.evrinor.memento.common.components.microsoft.MicrosoftFileItem
import com.evrinor.memento.common.components.microsoft.MicrosoftFileList
import com.evrinor.memento.common.components.microsoft.MicrosoftSharedFiles
import com.evrinor.memento.common.components.microsoft.MicrosoftUploadSession
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.MicrosoftHashAlgorithm
import com.evrinor.memento.common.model.MicrosoftHashType
import com.evrinor.memento.common.model.MicrosoftStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.model.files.OneDriveFileLocation
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.memento.common.util.util.disableEvriNorIdentitySigning
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.contentType
import java.util.Base64
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * Registers a factory binding, so each StorageControllerConfiguration resolves to a new controller
 * carrying that configuration's id and provider, with the HttpClient taken from the container.
 */
fun DI.MainBuilder.oneDriveRemoteStorageProviderDI() {
    bind {
        factory { config: StorageControllerConfiguration ->
            OneDriveRemoteStorageController(config.storageControllerId, instance(), config.remoteStorageProvider)
        }
    }
}

/**
 * OneDrive through Microsoft Graph v1.0: items are addressed by drive and item id, names ignore case.
 * Uploads go through an upload session and are checked against the quickXorHash Graph reports.
 */
class OneDriveRemoteStorageController(
    override val storageId: String,
    val httpClient: HttpClient,
    val remoteStorageProvider: RemoteStorageProvider,
) : RemoteStorageController {
    companion object {
        /**
         * Upload session chunks are whole multiples of 320 KiB (the last may be shorter): sixteen
         * (5 MiB) per request.
         */
        val CHUNK_SIZE = 327680UL * 16UL
    }

    /**
     * Holds the rule set that every create, rename and transfer check in this class uses. The
     * third list has the four device names plus COM0–COM9 and LPT0–LPT9, 24 entries in all.
     */
    object NamingRules {
        val nameRuleChecker = NameRuleChecker(
            listOf("\"", "*", ":", "<", ">", "?", "/", "\\", "|"),
            listOf(" ", "."),
            listOf("CON", "PRN", "AUX", "NUL") + (0..9).flatMap { listOf("COM$it", "LPT$it") },
            SupportedPlatforms.ONEDRIVE
        )
    }

    /**
     * The logger name includes this instance's toString, so log lines from different controllers
     * can be told apart.
     */
    private val logger = LoggerFactory.createLogger("OneDriveRemoteStorageController $this")

    /** Base of every Graph request; each call edits a clone. */
    val preparedUrlBuilder = URLBuilder(CloudApiBaseUrls.microsoftGraphBaseUrl)

    /**
     * Works on a clone, so the shared base builder never gains segments or parameters from an
     * earlier call. Parameters are appended rather than replaced. For example, url(listOf("me",
     * "drive")) yields the Graph base followed by /me/drive.
     */
    private fun url(segments: List<String>, parameters: Map<String, String> = emptyMap()): Url =
        preparedUrlBuilder.fixedClone().appendPathSegments(segments).apply {
            parameters.forEach { (name, value) -> this.parameters.append(name, value) }
        }.build()

    /** drives/{driveId}/items/{id}, or me/drive/items/{id} when the drive is not known. */
    private fun itemSegments(fileItem: MementoFileItem): List<String> {
        // Only items created by a OneDrive controller carry a OneDriveFileLocation, and any other
        // location stops the operation before a request is sent.
        val location = fileItem.location as? OneDriveFileLocation
            ?: throw RuntimeException("Requested OneDrive operation with non OneDrive file! Location data: ${fileItem.location}")
        return itemSegments(location.driveId, location.fileId)
    }

    /**
     * An empty driveId comes from items whose parentReference had no driveId, as toMementoFileItem
     * stores "" in that case.
     */
    private fun itemSegments(driveId: String, itemId: String): List<String> =
        if (driveId.isEmpty()) listOf("me", "drive", "items", itemId) else listOf("drives", driveId, "items", itemId)

    /**
     * Turns a decoded Graph item into a folder when it has the folder facet, and into a file
     * otherwise.
     */
    private fun MicrosoftFileItem.toMementoFileItem(parent: MementoFolder?, isShared: Boolean = false): MementoFileItem {
        // The path below the drive root, as Graph gives the parent's: "/drive/root:/a" and "b" give
        // "/a/b"; the root has none.
        val path = parentReference?.path?.let { it.substringAfter("root:") + "/" + name } ?: ""
        // The id is required: a Graph item without one throws a NullPointerException here.
        val location = OneDriveFileLocation(driveId = parentReference?.driveId ?: "", fileId = id!!, path = path)
        // The file system timestamp is preferred over Graph's own lastModifiedDateTime, and the
        // string is parsed as an ISO-8601 instant.
        val lastTouched = (fileSystemInfo?.lastModifiedDateTime ?: lastModifiedDateTime)?.let { Instant.parse(it) }
        if (folder != null) {
            return MementoFolder(storageId, this@OneDriveRemoteStorageController, name ?: "", location, parent, isShared = isShared, lastTouched = lastTouched)
        }
        // Graph reports quickXorHash in base64; a missing one leaves the file without a hash.
        val hash = file?.hashes?.quickXorHash?.let {
            FileHashAndAlgorithm(
                MementoFileHash(Base64.getDecoder().decode(it).asUByteArray()),
                MicrosoftStorageHashAlgorithmFactory(MicrosoftHashType.QUICK_XOR)
            )
        }
        // A missing size becomes 0, and a missing name becomes the empty string.
        return MementoFile(
            storageId, this@OneDriveRemoteStorageController, name ?: "", size?.toULong() ?: 0UL, hash, location, parent,
            isShared = isShared, lastTouched = lastTouched
        )
    }

    /** Graph answers a taken name with 409 and a missing item with 404. */
    private fun graphError(exception: ClientRequestException): Exception? = when (exception.response.status) {
        HttpStatusCode.Conflict -> AccountCommunicatorExceptions.FileItemAlreadyExistsException()
        HttpStatusCode.NotFound -> AccountCommunicatorExceptions.FileItemDoesNotExistException()
        else -> null
    }

    /**
     * Every Graph call goes through the provider's storageRequest with this storage's id, and
     * graphError is passed along for translating client errors.
     */
    private suspend fun <ReturnType> request(block: suspend () -> ReturnType): ReturnType =
        remoteStorageProvider.storageRequest(storageId, { graphError(it) }, block)

    /**
     * Adds the authorisation header for this storage. The JSON content type and body are set only
     * when a body is given, so GET, DELETE and bodiless POST requests carry none.
     */
    private suspend fun graphRequest(method: HttpMethod, url: Url, body: JsonObject? = null): HttpResponse = request {
        httpClient.request(url) {
            this.method = method
            provideAuthHeader(remoteStorageProvider, storageId)
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
    }

    /**
     * Reified so that callers can name the expected Graph type and have the response body decoded
     * into it.
     */
    private suspend inline fun <reified ReturnType> get(url: Url): ReturnType = graphRequest(HttpMethod.Get, url).body()

    override suspend fun getStorageInfo(): MementoStorageInformation {
        logger.debug("FILE ACTION: Get storage info")
        // The quota figures below fall back to 0 when Graph leaves them out.
        val drive: MicrosoftDrive = get(url(listOf("me", "drive")))
        return MementoStorageInformation(
            displayName = drive.owner?.user?.displayName ?: "",
            supportedStorageProviderType = SupportedStorageProviderType.MICROSOFT_ONEDRIVE,
            totalSize = drive.quota?.total?.toULong() ?: 0UL,
            usedSize = drive.quota?.used?.toULong() ?: 0UL,
            sizeUsedByDeletedItems = drive.quota?.deleted?.toULong() ?: 0UL
        )
    }

    override suspend fun getDriveList(): List<MementoDrive> {
        logger.debug("FILE ACTION: Get drive list")
        val drives: MicrosoftDriveList = get(url(listOf("me", "drives")))
        // A drive is labelled with its owner's display name, then with its driveType, then with
        // "".
        return drives.value.orEmpty().map { MementoDrive(this, it.owner?.user?.displayName ?: it.driveType ?: "", it.id!!) }
    }

    /**
     * The cast assumes the root item has the folder facet; otherwise a ClassCastException is
     * thrown.
     */
    override suspend fun getPersonalRootFolder(): MementoFolder =
        get<MicrosoftFileItem>(url(listOf("me", "drive", "root"))).toMementoFileItem(null) as MementoFolder

    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder =
        get<MicrosoftFileItem>(url(listOf("drives", mementoDrive.driveId, "root"))).toMementoFileItem(null) as MementoFolder

    override suspend fun getSharedRootFolder(): MementoSharedRoot {
        logger.debug("FILE ACTION: Get shared root folder")
        val shared: MicrosoftSharedFiles = get(url(listOf("me", "drive", "sharedWithMe")))
        // Entries without a remoteItem are dropped. The others become parentless items marked as
        // shared, with an empty path and no hash.
        val children = shared.value.orEmpty().mapNotNull { it.remoteItem }.map { remote ->
            val location = OneDriveFileLocation(driveId = remote.parentReference?.driveId ?: "", fileId = remote.id!!, path = "")
            if (remote.folder != null) {
                MementoFolder(storageId, this, remote.name ?: "", location, null, isShared = true)
            } else {
                MementoFile(storageId, this, remote.name ?: "", remote.size?.toULong() ?: 0UL, null, location, null, isShared = true)
            }
        }
        return MementoSharedRoot(children = children)
    }

    override suspend fun listFiles(folder: MementoFolder): List<MementoFileItem> {
        logger.debug("FILE ACTION: List files in folder ${folder.describe()}")
        // Graph pages its child lists. Each nextLink is an absolute URL, so it is requested as it
        // stands rather than rebuilt from segments.
        var page: MicrosoftFileList = get(url(itemSegments(folder) + "children"))
        val items = page.value.orEmpty().toMutableList()
        while (page.nextLink != null) {
            page = get(Url(page.nextLink!!))
            items += page.value.orEmpty()
        }
        // Children inherit the folder's isShared flag, so items below a shared folder stay marked
        // as shared.
        return items.map { it.toMementoFileItem(folder, folder.isShared) }
    }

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
        // items/{parentId}:/{name}: addresses the new file by its name in the parent.
        val target = itemSegments(parent).let { it.dropLast(1) + "${it.last()}:" + "$name:" }
        // When overwrite is false, Graph answers a name clash with 409, which graphError turns
        // into FileItemAlreadyExistsException.
        return upload(target, parent, if (overwrite) "replace" else "fail", source, fileSize, expectedSourceHashAndAlgorithm, progress)
    }

    /**
     * Sends the bytes to target (an item, or a name in a folder), hashing them on the way: the hash
     * with the source's algorithm must match the expected one, and the quickXorHash the one Graph
     * reports, or the new file is deleted for good. An empty file goes in one plain PUT, as upload
     * sessions take no empty file.
     */
    private suspend fun upload(
        target: List<String>,
        parent: MementoFolder?,
        conflictBehavior: String,
        source: OkioTransferSource,
        fileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: suspend (ULong) -> Unit
    ): MementoFile {
        // The local quickXorHash is always computed. It is later compared with the hash Graph
        // reports for the new file.
        val ourHashAlgorithm = MicrosoftHashAlgorithm(MicrosoftHashType.QUICK_XOR)
        // This is null when no expected hash is given, and then no second hash is computed.
        val destinationHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()
        val uploaded: MicrosoftFileItem = if (fileSize == 0UL) {
            request {
                // For the empty file, the conflict behaviour travels as a query parameter on the
                // content URL, since there is no session body to carry it.
                httpClient.put(url(target + "content", mapOf("@microsoft.graph.conflictBehavior" to conflictBehavior))) {
                    disableEvriNorIdentitySigning()
                    provideAuthHeader(remoteStorageProvider, storageId)
                    setBody(ByteArrayContent(ByteArray(0), ContentType.Application.OctetStream))
                }.body()
            }
        } else {
            // Here the conflict behaviour goes inside the item object of the session request, and
            // the answer supplies the uploadUrl that all chunks are sent to.
            val session: MicrosoftUploadSession = graphRequest(
                HttpMethod.Post, url(target + "createUploadSession"),
                buildJsonObject { putJsonObject("item") { put("@microsoft.graph.conflictBehavior", conflictBehavior) } }
            ).body()
            var uploadedAlready = 0UL
            var finished: MicrosoftFileItem? = null
            while (finished == null) {
                // The last chunk is answered with the item; reaching the end without it means the
                // upload never completed.
                if (uploadedAlready >= fileSize) {
                    throw RuntimeException("Sending failed, out of while loop")
                }
                // Each chunk is at most CHUNK_SIZE bytes. A 12 MiB file (12582912 bytes) is sent
                // as 5242880, 5242880 and 2097152 bytes.
                val chunk = source.blockingReadByteArray(minOf(CHUNK_SIZE, fileSize - uploadedAlready))
                // asUByteArray views the same storage as its array, so copying first gives both
                // hash updates an array separate from the chunk that is being sent.
                val ubyteArray = chunk.copyOf().asUByteArray()
                ourHashAlgorithm.update(ubyteArray)
                destinationHashAlgorithm?.update(ubyteArray)
                // The upload URL is pre-authorised: no token goes with it.
                val response = request {
                    httpClient.put(session.uploadUrl) {
                        disableEvriNorIdentitySigning()
                        // Range ends are inclusive. The three chunks above carry bytes
                        // 0-5242879/12582912, bytes 5242880-10485759/12582912 and bytes
                        // 10485760-12582911/12582912.
                        header(HttpHeaders.ContentRange, "bytes $uploadedAlready-${uploadedAlready + chunk.size.toULong() - 1UL}/$fileSize")
                        setBody(ByteArrayContent(chunk, ContentType.Application.OctetStream))
                    }
                }
                // The count grows by the bytes actually read, so a short read moves the next range
                // start to match.
                uploadedAlready += chunk.size.toULong()
                progress(uploadedAlready)
                // 202 Accepted means Graph wants more bytes. Any other status ends the loop with
                // the body decoded as the finished item.
                if (response.status != HttpStatusCode.Accepted) {
                    finished = response.body()
                }
            }
            // The loop only exits once finished is non-null.
            finished
        }
        // The cast holds because the uploaded item has no folder facet.
        val uploadedFile = uploaded.toMementoFileItem(parent) as MementoFile
        // When no expected hash was given, both sides are null and contentEquals passes. On a
        // mismatch the new file is removed for good before throwing, so no wrong content is left
        // behind.
        if (!expectedSourceHashAndAlgorithm?.hash?.data.contentEquals(destinationHashAlgorithm?.finalize())) {
            delete(uploadedFile, permanentDelete = true)
            throw SourceAndCalculatedHashesNotMatchingException()
        }
        // A file for which Graph reports no quickXorHash has a null hash here, so it fails this
        // comparison and is deleted as well.
        if (uploadedFile.fileHashAndAlgorithm?.hash != MementoFileHash(ourHashAlgorithm.finalize())) {
            delete(uploadedFile, permanentDelete = true)
            throw DestinationAndCalculatedHashesNotMatchingException()
        }
        return uploadedFile
    }

    /**
     * The name is checked against the rules and the parent's children before anything is sent. The
     * fail conflict behaviour then turns a clash into 409, which maps to
     * FileItemAlreadyExistsException.
     */
    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        logger.debug("FILE ACTION: Create folder ${parentFolder.describe()} $name")
        checkIfCreateOrRenameIsPossible(name, parentFolder, null)
        val body = buildJsonObject {
            put("name", name)
            putJsonObject("folder") {}
            put("@microsoft.graph.conflictBehavior", "fail")
        }
        return graphRequest(HttpMethod.Post, url(itemSegments(parentFolder) + "children"), body).body<MicrosoftFileItem>()
            .toMementoFileItem(parentFolder) as MementoFolder
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        // Lists every child and matches names ignoring case. Zero matches and more than one match
        // both end in FileItemDoesNotExistException.
        return listFiles(parentFolder).filterIsInstance<MementoFile>().singleOrNull { it.name.equals(fileName, ignoreCase = true) }
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    override suspend fun getFileData(file: MementoFile, progress: (FileTransferStep, ULong) -> Unit): OkioTransferSource {
        logger.debug("FILE ACTION: Get file data ${file.describe()}")
        val url = url(itemSegments(file) + "content")
        // The 1 MiB buffer is reused for every read of this one download.
        val readBuffer = ByteArray(1024 * 1024)
        val okioTransferChannel = OkioTransferChannel()
        // The step is reported before the request starts, with 0 bytes so far.
        progress(FileTransferStep.GETTING_DOWNLOAD_STREAM, 0UL)
        // The channel is returned at once; the download fills it in the background.
        okioTransferChannel.coroutineScope.launch {
            // execute keeps the response open until fillFrom returns, so the body can be streamed
            // into the channel.
            httpClient.prepareGet(url) {
                provideAuthHeader(remoteStorageProvider, storageId)
            }.execute { response -> okioTransferChannel.fillFrom(response, readBuffer, progress) }
        }
        return okioTransferChannel
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        return listFiles(parentFolder).filterIsInstance<MementoFolder>().singleOrNull { it.name.equals(folderName, ignoreCase = true) }
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    /**
     * The target is the existing item itself, always with replace, so the upload overwrites its
     * content in place.
     */
    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit
    ): MementoFile {
        logger.debug("FILE ACTION: Update file ${file.describe()}")
        // The non-suspending progress callback is wrapped in a suspending lambda, as upload
        // expects.
        return upload(itemSegments(file), file.parent, "replace", newData, newFileSize, expectedSourceHashAndAlgorithm) { progress(it) }
    }

    /** Deleting moves the item to the recycle bin; permanentDelete removes it at once. */
    override suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean) {
        logger.debug("FILE ACTION: Delete file ${fileItem.describe()} permanent $permanentDelete")
        // Both branches map a 404 through graphError to FileItemDoesNotExistException.
        if (permanentDelete) {
            graphRequest(HttpMethod.Post, url(itemSegments(fileItem) + "permanentDelete"))
        } else {
            graphRequest(HttpMethod.Delete, url(itemSegments(fileItem)))
        }
    }

    override suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        logger.debug("FILE ACTION: Copy file ${sourceFileItem.describe()} to ${destinationFolder.describe()}")
        // The last argument marks this as a copy for transferMerging, and each item
        // transferMerging hands back is copied by copyTo.
        return transferMerging(sourceFileItem, destinationFolder, newName, overwrite, modificationsToApply, true) { item, folder, name ->
            copyTo(item, folder, name)
        }
    }

    /** Graph copies in the background: the monitor URL it answers with tells when and as what. */
    private suspend fun copyTo(item: MementoFileItem, folder: MementoFolder, name: String): MementoFileItem {
        // The destination needs both driveId and item id, because the copy may target another
        // drive.
        val destination = folder.location as OneDriveFileLocation
        val body = buildJsonObject {
            putJsonObject("parentReference") {
                put("driveId", destination.driveId)
                put("id", destination.fileId)
            }
            put("name", name)
        }
        // Graph accepts the copy without returning the new item, so the Location header is the
        // only way to follow it.
        val monitorUrl = graphRequest(HttpMethod.Post, url(itemSegments(item) + "copy"), body).headers[HttpHeaders.Location]
            ?: throw RuntimeException("Copy accepted without a monitor URL")
        // Polls every 500 ms until the status is completed or failed. On completion, the new item
        // is fetched by its resourceId on the destination drive.
        while (true) {
            // The monitor URL is pre-authorised: no token goes with it.
            val status: MicrosoftCopyStatus = request { httpClient.get(monitorUrl) { disableEvriNorIdentitySigning() }.body() }
            when (status.status) {
                "completed" -> return get<MicrosoftFileItem>(url(itemSegments(destination.driveId, status.resourceId!!))).toMementoFileItem(folder)
                "failed" -> throw AccountCommunicatorExceptions.OperationCannotBePerformed()
                else -> delay(500)
            }
        }
    }

    override suspend fun moveFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        logger.debug("FILE ACTION: Move file ${sourceFileItem.describe()} to ${destinationFolder.describe()}")
        // The last argument marks this as a move. The PATCH sends only the parent item id and the
        // name, so the item stays on its current drive.
        return transferMerging(sourceFileItem, destinationFolder, newName, overwrite, modificationsToApply, false) { item, folder, name ->
            val body = buildJsonObject {
                putJsonObject("parentReference") { put("id", folder.location.provideFileId()) }
                put("name", name)
            }
            graphRequest(HttpMethod.Patch, url(itemSegments(item)), body).body<MicrosoftFileItem>().toMementoFileItem(folder)
        }
    }

    override suspend fun rename(fileItem: MementoFileItem, newName: String): MementoFileItem {
        logger.debug("FILE ACTION: Rename file ${fileItem.describe()} to $newName")
        // The item must have a parent, as the name check runs against the parent's children. A
        // root item throws a NullPointerException here.
        checkIfCreateOrRenameIsPossible(newName, fileItem.parent!!, fileItem)
        return graphRequest(HttpMethod.Patch, url(itemSegments(fileItem)), buildJsonObject { put("name", newName) })
            .body<MicrosoftFileItem>().toMementoFileItem(fileItem.parent)
    }

    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean
    ): List<FileOperationProblem> = caseInsensitiveTransferProblems(NamingRules.nameRuleChecker, sourceSet, targetFolder, isCopy)

    override suspend fun checkIfCreateOrRenameIsPossible(name: String, parent: MementoFileItem, source: MementoFileItem?) =
        caseInsensitiveCreateOrRenameCheck(NamingRules.nameRuleChecker, name, parent, source)

    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree = defaultLoadFullSubtree(source)

    /**
     * Searches the whole personal drive (startingPath is not used); each match comes with its folders
     * from the root, looked up once per search.
     */
    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> = channelFlow {
        // The cache is seeded with the root, so parent chains stop there and the root is never
        // fetched twice.
        val root = getPersonalRootFolder()
        val folders = mutableMapOf(root.location.provideFileId() to root)
        // Walks up the parent chain recursively until it reaches a cached folder or an item with
        // no parent id. Every folder it fetches is cached under its item id, so later matches in
        // the same folder need no further requests.
        suspend fun folderWithId(driveId: String, itemId: String?): MementoFolder? {
            if (itemId == null) return null
            return folders[itemId] ?: run {
                val item: MicrosoftFileItem = get(url(itemSegments(driveId, itemId)))
                (item.toMementoFileItem(folderWithId(driveId, item.parentReference?.id)) as MementoFolder).also { folders[itemId] = it }
            }
        }
        // Single quotes are doubled so the query stays inside the quoted search argument; for
        // example, it's becomes it''s.
        val escapedQuery = query.replace("'", "''")
        var page: MicrosoftFileList = get(url(listOf("me", "drive", "root", "search(q='$escapedQuery')")))
        while (true) {
            page.value.orEmpty().forEach {
                // A match whose parentReference has no driveId is looked up through me/drive.
                send(it.toMementoFileItem(folderWithId(it.parentReference?.driveId ?: "", it.parentReference?.id)))
            }
            // The elvis break ends the loop on the last page, after that page's items have been
            // sent.
            page = get(Url(page.nextLink ?: break))
        }
    }
}
