/*
 * Implements RemoteStorageController against the Dropbox HTTP API and registers a DI factory that
 * builds one controller per storage configuration. Most calls go through request, which wraps them
 * in the provider's storageRequest with dropboxError. rpc posts JSON to the RPC base URL, and
 * content posts raw bytes with a header argument to the content base URL. Entries are mapped to
 * MementoFolder or MementoFile with a DropboxFileLocation whose path drives every later call.
 * Uploads run a start, append and finish session and are hash-checked afterwards, downloads stream
 * into an OkioTransferChannel filled in the background, and search resolves each match's ancestor
 * folders through a per-search cache.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.deployment.CloudApiBaseUrls
import com.evrinor.common.util.fixedClone
import com.evrinor.kotlin.crypto.util.hexStringToUByteArray
import com.evrinor.memento.common.components.dropbox.Commit
import com.evrinor.memento.common.components.dropbox.Cursor
import com.evrinor.memento.common.components.dropbox.DropBoxListFilesParameters
import com.evrinor.memento.common.components.dropbox.DropboxCopyResponse
import com.evrinor.memento.common.components.dropbox.DropboxCreateFolderRequest
import com.evrinor.memento.common.components.dropbox.DropboxCreateFolderResponse
import com.evrinor.memento.common.components.dropbox.DropboxEntry
import com.evrinor.memento.common.components.dropbox.DropboxFileList
import com.evrinor.memento.common.components.dropbox.DropboxFinishUpload
import com.evrinor.memento.common.components.dropbox.DropboxMoveOrCopyRequest
import com.evrinor.memento.common.components.dropbox.DropboxMoveResponse
import com.evrinor.memento.common.components.dropbox.DropboxPathParameter
import com.evrinor.memento.common.components.dropbox.DropboxSearchRequest
import com.evrinor.memento.common.components.dropbox.DropboxSearchResponse
import com.evrinor.memento.common.components.dropbox.DropboxSpaceUsageResponse
import com.evrinor.memento.common.components.dropbox.DropboxUser
import com.evrinor.memento.common.components.dropbox.SearchOptions
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.DropboxHashAlgorithm
import com.evrinor.memento.common.model.DropboxHashAlgorithmFactory
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.DropboxFileLocation
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.memento.common.util.util.disableEvriNorIdentitySigning
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.contentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * A factory binding, so each StorageControllerConfiguration yields a new controller sharing the
 * HttpClient taken from DI.
 */
fun DI.MainBuilder.dropboxRemoteStorageProviderDI() {

    bind<DropboxRemoteStorageController> {
        factory { config: StorageControllerConfiguration ->
            DropboxRemoteStorageController(
                config.storageControllerId,
                instance(),
                config.remoteStorageProvider
            )
        }
    }
}

/**
 * Dropbox API v2: items are addressed by path ("" is the root), paths ignore case. Uploads go through
 * an upload session and are checked against the content hash Dropbox reports.
 */
class DropboxRemoteStorageController(
    override val storageId: String,
    val httpClient: HttpClient,
    val remoteStorageProvider: RemoteStorageProvider,
) : RemoteStorageController {
    /**
     * CHUNK_SIZE is 4 MiB times 2, which is 8,388,608 bytes, so a 20 MiB upload is sent as appends
     * of 8, 8 and 4 MiB at offsets 0, 8388608 and 16777216.
     */
    companion object {
        /**
         * Session appends go in whole 4 MiB blocks (the last may be shorter): two blocks per request.
         */
        val CHUNK_SIZE = 4UL * 1024UL * 1024UL * 2UL

        /**
         * Header under which content endpoints receive their JSON argument; dropboxApiArg sets it.
         */
        private const val DROPBOX_API_ARG = "Dropbox-API-Arg"

        /** For the content endpoints' arguments and answers, which bypass the client's JSON. */
        private val dropboxJson = Json { ignoreUnknownKeys = true }
    }

    /**
     * A single checker configured for the Dropbox platform, shared by the create, rename and
     * transfer checks.
     */
    object NamingRules {
        val nameRuleChecker = NameRuleChecker(
            listOf("/", "\\"),
            listOf(" ", "."),
            emptyList(),
            SupportedPlatforms.DROPBOX
        )
    }

    /**
     * The instance's toString is part of the logger name, so logs from several controllers can be
     * told apart.
     */
    private val logger = LoggerFactory.createLogger("DropboxRemoteStorageController $this")

    /** Base of the RPC endpoints; each call edits a clone. */
    val preparedUrlBuilder = URLBuilder(CloudApiBaseUrls.dropboxApiBaseUrl)

    /** Base of the content (upload and download) endpoints. */
    val preparedContentUrlBuilder = URLBuilder(CloudApiBaseUrls.dropboxContentBaseUrl)

    /**
     * This is a getter, so each access builds a fresh MementoFolder. Its empty path is the root
     * that getDriveList and the search cache rely on.
     */
    private val rootFolder
        get() = MementoFolder(
            storageControllerId = storageId,
            storageController = this,
            name = "Dropbox",
            location = DropboxFileLocation(driveId = "", fileId = "", path = ""),
            parent = null
        )

    /**
     * Resolves the Dropbox path that every call sends; an item from any other storage throws here
     * before any request is made.
     */
    private val MementoFileItem.path: String
        get() = (location as? DropboxFileLocation)?.path
            ?: throw RuntimeException("Requested dropbox operation with non dropbox file! Location data: $location")

    /**
     * Only the tag "folder" gives a folder; any other tag gives a file, and parent becomes the
     * item's parent.
     */
    private fun DropboxEntry.toMementoFileItem(parent: MementoFolder?): MementoFileItem {
        val location = DropboxFileLocation(driveId = "", fileId = id, path = pathDisplay)
        // Server modification time wins over client time. The string is parsed as an Instant, and
        // if both are missing lastTouched is null.
        val lastTouched = (serverModified ?: clientModified)?.let { Instant.parse(it) }
        if (tag == "folder") {
            return MementoFolder(storageId, this@DropboxRemoteStorageController, name, location, parent, lastTouched = lastTouched)
        }
        // Dropbox reports its content hash as hex; a missing one leaves the file without a hash.
        val hash = contentHash?.takeIf { it.isNotEmpty() }?.let {
            FileHashAndAlgorithm(MementoFileHash(it.hexStringToUByteArray()), DropboxHashAlgorithmFactory())
        }
        // A missing size is stored as 0.
        return MementoFile(
            storageId, this@DropboxRemoteStorageController, name, size?.toULong() ?: 0UL, hash, location, parent,
            lastTouched = lastTouched
        )
    }

    /** 409 is how Dropbox answers every endpoint error; its summary says which. */
    private suspend fun dropboxError(exception: ClientRequestException): Exception? {
        // Any status other than 409 returns null, so no Dropbox-specific exception is offered.
        if (exception.response.status.value != 409) return null
        val summary = exception.response.bodyAsText()
        // Matching is on substrings of the summary. A summary containing not_found becomes
        // FileItemDoesNotExistException carrying the summary, and any other 409 reason gives null.
        return when {
            "conflict" in summary -> AccountCommunicatorExceptions.FileItemAlreadyExistsException()
            "not_found" in summary -> AccountCommunicatorExceptions.FileItemDoesNotExistException(summary)
            else -> null
        }
    }

    /**
     * Single entry point for Dropbox calls: it hands storageRequest the storage id, dropboxError
     * and the block to run.
     */
    private suspend fun <ReturnType> request(block: suspend () -> ReturnType): ReturnType =
        remoteStorageProvider.storageRequest(storageId, ::dropboxError, block)

    /**
     * Posts to the RPC base plus the given segments, so ("files", "list_folder") targets
     * .../files/list_folder. It is inline and reified so that body() can decode into the caller's
     * ReturnType.
     */
    private suspend inline fun <reified ReturnType> rpc(vararg endpoint: String, body: Any? = null): ReturnType = request {
        httpClient.post(preparedUrlBuilder.fixedClone().appendPathSegments(*endpoint).build()) {
            provideAuthHeader(remoteStorageProvider, storageId)
            // Without a body no content type is set, so calls like get_space_usage send an empty
            // post.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }.body()
    }

    /** Content endpoints take their argument as JSON in a header, non-ASCII characters escaped. */
    private inline fun <reified ArgumentType> HttpRequestBuilder.dropboxApiArg(argument: ArgumentType) {
        // The argument is encoded with dropboxJson, not the client's configured JSON.
        val json = dropboxJson.encodeToString(argument)
        header(DROPBOX_API_ARG, buildString { json.forEach { if (it.code < 128) append(it) else append("\\u%04x".format(it.code)) } })
    }

    /**
     * Returns the raw answer text, which callers decode with dropboxJson themselves.
     */
    private suspend inline fun <reified ArgumentType> content(endpoint: String, argument: ArgumentType, bytes: ByteArray): String = request {
        // The endpoint is split on slashes, so "files/upload_session/start" becomes three path
        // segments.
        httpClient.post(preparedContentUrlBuilder.fixedClone().appendPathSegments(endpoint.split('/')).build()) {
            disableEvriNorIdentitySigning()
            provideAuthHeader(remoteStorageProvider, storageId)
            dropboxApiArg(argument)
            setBody(ByteArrayContent(bytes, ContentType.Application.OctetStream))
        }.bodyAsText()
    }

    /**
     * Makes two RPC calls in sequence: one for the quota numbers and one for the account's display
     * name.
     */
    override suspend fun getStorageInfo(): MementoStorageInformation {
        logger.debug("FILE ACTION: Get storage info")
        val spaceUsage: DropboxSpaceUsageResponse = rpc("users", "get_space_usage")
        val account: DropboxUser = rpc("users", "get_current_account")
        // sizeUsedByDeletedItems is fixed at 0.
        return MementoStorageInformation(
            displayName = account.name.displayName,
            supportedStorageProviderType = SupportedStorageProviderType.DROPBOX,
            totalSize = spaceUsage.allocation.allocated.toULong(),
            usedSize = spaceUsage.used.toULong(),
            sizeUsedByDeletedItems = 0UL
        )
    }

    /** A Dropbox account holds one space. */
    override suspend fun getDriveList(): List<MementoDrive> = listOf(MementoDrive(this, rootFolder.name, ""))

    override suspend fun getPersonalRootFolder(): MementoFolder = rootFolder

    /**
     * Every drive resolves to the same root, matching the single drive that getDriveList offers.
     */
    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder = rootFolder

    /** Folders shared with the user are mounted in their own tree, so none stand apart. */
    override suspend fun getSharedRootFolder(): MementoSharedRoot = MementoSharedRoot(children = emptyList())

    /**
     * Pages through list_folder until hasMore is no longer true; a null hasMore ends the loop just
     * like false.
     */
    override suspend fun listFiles(folder: MementoFolder): List<MementoFileItem> {
        logger.debug("FILE ACTION: List files in folder ${folder.describe()}")
        var page: DropboxFileList = rpc("files", "list_folder", body = DropBoxListFilesParameters(path = folder.path))
        val entries = page.entries.toMutableList()
        while (page.hasMore == true) {
            // A continuation page needs only the cursor of the previous page.
            page = rpc("files", "list_folder", "continue", body = mapOf("cursor" to page.cursor))
            entries += page.entries
        }
        // Every entry gets folder as its parent.
        return entries.map { it.toMementoFileItem(folder) }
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
        // This is the Dropbox write mode sent with the commit: overwrite replaces an existing file
        // at the path and add does not.
        val mode = if (overwrite) "overwrite" else "add"
        // The root's empty path gives "/name", and a parent at "/Docs" with name "a.txt" gives
        // "/Docs/a.txt".
        return upload(parent, "${parent.path}/$name", mode, source, fileSize, expectedSourceHashAndAlgorithm, progress)
    }

    /**
     * Sends the bytes through an upload session, hashing them on the way: the hash with the source's
     * algorithm must match the expected one, and the Dropbox content hash the one Dropbox reports, or
     * the new file is deleted for good.
     */
    private suspend fun upload(
        parent: MementoFolder?,
        path: String,
        mode: String,
        source: OkioTransferSource,
        fileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: suspend (ULong) -> Unit
    ): MementoFile {
        // Dropbox content hash of the bytes read, compared at the end with the hash Dropbox
        // reports for the committed file.
        val ourHashAlgorithm = DropboxHashAlgorithm()
        // A second hash using the caller's algorithm, created only when an expected hash is given.
        val destinationHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()
        // Opens the session with an empty body; the returned session id keys every later append
        // and the finish.
        val sessionId = dropboxJson.decodeFromString<Cursor>(content("files/upload_session/start", mapOf("close" to false), ByteArray(0))).sessionId
        var uploadedAlready = 0UL
        // A fileSize of 0 skips the loop and commits an empty file.
        while (uploadedAlready < fileSize) {
            // Asks for at most CHUNK_SIZE or whatever remains; the offset then advances by the
            // number of bytes actually read.
            val chunk = source.blockingReadByteArray(minOf(CHUNK_SIZE, fileSize - uploadedAlready))
            val ubyteArray = chunk.copyOf().asUByteArray()
            ourHashAlgorithm.update(ubyteArray)
            destinationHashAlgorithm?.update(ubyteArray)
            // Each append names its starting offset in the cursor: 0 first, then the running total
            // of bytes sent.
            content("files/upload_session/append_v2", mapOf("cursor" to Cursor(sessionId, uploadedAlready.toLong())), chunk)
            uploadedAlready += chunk.size.toULong()
            progress(uploadedAlready)
        }
        // Finish commits the session to path with the chosen mode, using the final offset, which
        // equals the total length sent.
        val finishedEntry = dropboxJson.decodeFromString<DropboxEntry>(
            content("files/upload_session/finish", DropboxFinishUpload(Commit(path, mode), Cursor(sessionId, uploadedAlready.toLong())), ByteArray(0))
        )
        // The tag is forced to file so that the mapping yields a MementoFile and the cast holds.
        val uploadedFile = finishedEntry.copy(tag = "file").toMementoFileItem(parent) as MementoFile
        // The source check runs first: the caller's expected hash must match the hash of the bytes
        // actually read. On a mismatch the new file is deleted permanently, so it does not stay
        // restorable.
        if (!expectedSourceHashAndAlgorithm?.hash?.data.contentEquals(destinationHashAlgorithm?.finalize())) {
            delete(uploadedFile, permanentDelete = true)
            throw SourceAndCalculatedHashesNotMatchingException()
        }
        // The destination check follows: the content hash Dropbox reports must equal the one
        // computed here, or the file is likewise deleted for good.
        if (uploadedFile.fileHashAndAlgorithm?.hash != MementoFileHash(ourHashAlgorithm.finalize())) {
            delete(uploadedFile, permanentDelete = true)
            throw DestinationAndCalculatedHashesNotMatchingException()
        }
        return uploadedFile
    }

    /**
     * The name is validated against Dropbox rules and the existing siblings before the folder is
     * created; the result is built from the returned metadata.
     */
    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        logger.debug("FILE ACTION: Create folder ${parentFolder.describe()} $name")
        checkIfCreateOrRenameIsPossible(name, parentFolder, null)
        val created: DropboxCreateFolderResponse =
            rpc("files", "create_folder_v2", body = DropboxCreateFolderRequest(path = "${parentFolder.path}/$name"))
        return MementoFolder(
            storageId, this, created.metadata.name,
            DropboxFileLocation(driveId = "", fileId = created.metadata.id, path = created.metadata.pathDisplay),
            parentFolder
        )
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        // Lists the whole parent and matches names ignoring case. No match, or more than one,
        // throws.
        return listFiles(parentFolder).filterIsInstance<MementoFile>().singleOrNull { it.name.equals(fileName, ignoreCase = true) }
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    /**
     * Returns the channel straight away and streams the download into it from the channel's own
     * coroutine scope.
     */
    override suspend fun getFileData(file: MementoFile, progress: (FileTransferStep, ULong) -> Unit): OkioTransferSource {
        logger.debug("FILE ACTION: Get file data ${file.describe()}")
        val url = preparedContentUrlBuilder.fixedClone().appendPathSegments("files", "download").build()
        // One 1 MiB buffer is reused for every read of this download.
        val readBuffer = ByteArray(1024 * 1024)
        val okioTransferChannel = OkioTransferChannel()
        progress(FileTransferStep.GETTING_DOWNLOAD_STREAM, 0UL)
        // The channel is returned at once; the download fills it in the background.
        okioTransferChannel.coroutineScope.launch {
            // This call does not go through request, so a failed download is not mapped by
            // dropboxError.
            httpClient.preparePost(url) {
                disableEvriNorIdentitySigning()
                provideAuthHeader(remoteStorageProvider, storageId)
                dropboxApiArg(DropboxPathParameter(file.path))
            }.execute { response -> okioTransferChannel.fillFrom(response, readBuffer, progress) }
        }
        return okioTransferChannel
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        // Same lookup as getFile, but only folders are considered.
        return listFiles(parentFolder).filterIsInstance<MementoFolder>().singleOrNull { it.name.equals(folderName, ignoreCase = true) }
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit
    ): MementoFile {
        logger.debug("FILE ACTION: Update file ${file.describe()}")
        // Re-uploads to the file's own path in overwrite mode, wrapping the plain progress
        // callback in the suspending form upload expects.
        return upload(file.parent, file.path, "overwrite", newData, newFileSize, expectedSourceHashAndAlgorithm) { progress(it) }
    }

    /** Deleted items stay restorable in Dropbox for a while; permanentDelete removes them at once. */
    override suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean) {
        logger.debug("FILE ACTION: Delete file ${fileItem.describe()} permanent $permanentDelete")
        val endpoint = if (permanentDelete) "permanently_delete" else "delete_v2"
        // The answer is read as a String and not decoded into a model.
        rpc<String>("files", endpoint, body = DropboxPathParameter(fileItem.path))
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
        // Hands transferMerging the per-item step, which is one copy_v2 from the item's path to
        // folder/name, mapped back as a child of folder.
        return transferMerging(sourceFileItem, destinationFolder, newName, overwrite, modificationsToApply, true) { item, folder, name ->
            rpc<DropboxCopyResponse>("files", "copy_v2", body = DropboxMoveOrCopyRequest(fromPath = item.path, toPath = "${folder.path}/$name"))
                .metadata.toMementoFileItem(folder)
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
        // Same as copy, except isCopy is false and the per-item step is moveTo.
        return transferMerging(sourceFileItem, destinationFolder, newName, overwrite, modificationsToApply, false) { item, folder, name ->
            moveTo(item, folder, name)
        }
    }

    /**
     * Also serves rename, where folder is the item's current parent and only the name changes.
     */
    private suspend fun moveTo(item: MementoFileItem, folder: MementoFolder, name: String): MementoFileItem =
        rpc<DropboxMoveResponse>("files", "move_v2", body = DropboxMoveOrCopyRequest(fromPath = item.path, toPath = "${folder.path}/$name"))
            .metadata.toMementoFileItem(folder)

    override suspend fun rename(fileItem: MementoFileItem, newName: String): MementoFileItem {
        logger.debug("FILE ACTION: Rename file ${fileItem.describe()} to $newName")
        // An item without a parent, such as the root, throws here.
        val parent = fileItem.parent!!
        // Checked before the move, so a name clash or a name that breaks the Dropbox rules stops
        // the rename.
        checkIfCreateOrRenameIsPossible(newName, parent, fileItem)
        return moveTo(fileItem, parent, newName)
    }

    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean
    ): List<FileOperationProblem> = caseInsensitiveTransferProblems(NamingRules.nameRuleChecker, sourceSet, targetFolder, isCopy)

    /**
     * Uses the case-insensitive check with the shared Dropbox name rules, the same one
     * createFolder calls.
     */
    override suspend fun checkIfCreateOrRenameIsPossible(name: String, parent: MementoFileItem, source: MementoFileItem?) =
        caseInsensitiveCreateOrRenameCheck(NamingRules.nameRuleChecker, name, parent, source)

    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree = defaultLoadFullSubtree(source)

    /**
     * Each match comes with its folders from the root, looked up once per search.
     */
    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> = channelFlow {
        // Cache of folders keyed by lowercased path and seeded with the root under "", so each
        // ancestor is fetched at most once per search.
        val folders = mutableMapOf("" to rootFolder)
        // Resolves parents first: "/A/B" asks for "/A", which asks for "", the cached root. Each
        // cache miss costs one get_metadata call.
        suspend fun folderAt(path: String): MementoFolder = folders[path.lowercase()] ?: run {
            val parent = folderAt(path.substringBeforeLast('/', ""))
            val entry: DropboxEntry = rpc("files", "get_metadata", body = DropboxPathParameter(path))
            (entry.toMementoFileItem(parent) as MementoFolder).also { folders[path.lowercase()] = it }
        }
        // Without a startingPath the request carries no options.
        val response: DropboxSearchResponse = rpc(
            "files", "search_v2",
            body = DropboxSearchRequest(query = query, options = startingPath?.let { SearchOptions(path = it) })
        )
        response.matches.forEach { match ->
            val result = match.metadata.result
            // Search metadata is copied into a DropboxEntry so that the same mapping applies. An
            // empty serverModified becomes null, so lastTouched falls back to clientModified
            // instead of failing to parse.
            val entry = DropboxEntry(
                id = result.id, name = result.name, pathDisplay = result.pathDisplay, pathLower = result.pathLower,
                contentHash = result.contentHash, size = result.size, serverModified = result.serverModified.ifEmpty { null },
                clientModified = result.clientModified, tag = result.tag
            )
            // The parent is the folder at the path before the last slash, so "/A/b.txt" is emitted
            // as a child of "/A".
            send(entry.toMementoFileItem(folderAt(result.pathDisplay.substringBeforeLast('/', ""))))
        }
    }
}
