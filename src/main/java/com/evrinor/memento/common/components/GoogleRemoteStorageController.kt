/*
 * Implements RemoteStorageController on top of the Google Drive v3 REST API through a Ktor
 * HttpClient, and turns Drive file metadata into MementoFile and MementoFolder objects. Most
 * requests clone a prepared URL builder that carries the API key, add the authorization header
 * taken from the RemoteStorageProvider, and run inside retryBlock: commonExceptionFiltering picks
 * which failures are tried again, and commonExceptionHandling turns a 401 into InvalidToken. An
 * upload first opens a resumable session, then sends fixed-size chunks while two hashes are
 * computed and checked against the expected source hash and Drive's own checksum. Folder copies,
 * moves and merges walk the tree through listFileItems and recurse, and search hits are tied into
 * a cached folder tree by walking up their parent ids. The personal root folder and the running
 * uploads are kept per instance.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.deployment.CloudApiBaseUrls
import com.evrinor.common.deployment.RemoteStorageEnvironmentBasedSupplier
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import com.evrinor.kotlin.crypto.util.hexStringToUByteArray
import com.evrinor.memento.common.components.file_validation.DefaultCheckers
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.components.google.GoogleDriveFileList
import com.evrinor.memento.common.components.google.GoogleDriveList
import com.evrinor.memento.common.components.google.GoogleRemoteStorageInfo
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.GoogleHashAlgorithm
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.GoogleDriveFileLocation
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSearchResult
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.memento.common.util.calculateThroughput
import com.evrinor.memento.common.util.util.disableEvriNorIdentitySigning
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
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
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import java.io.EOFException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.toInstant
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * Registers a factory, so each StorageControllerConfiguration yields a new controller that shares
 * the container's HttpClient but has its own root-folder cache and upload map.
 */
fun DI.MainBuilder.googleRemoteStorageProviderDI() {
    bind {
        factory { storageControllerConfiguration: StorageControllerConfiguration ->
            GoogleRemoteStorageController(storageControllerConfiguration.storageControllerId, instance<HttpClient>(), storageControllerConfiguration.remoteStorageProvider)
        }
    }
}

/**
 * Google Drive backed [RemoteStorageController].
 */
class GoogleRemoteStorageController(
    override val storageId: String,
    val httpClient: HttpClient,
    val remoteStorageProvider: RemoteStorageProvider,
    val apiKey: String = RemoteStorageEnvironmentBasedSupplier.googleApiKey,
) : RemoteStorageController {
    companion object {
        /**
         * 20 × 262144 = 5242880 bytes (5 MiB) per PUT. Only the last chunk of a file can be
         * shorter, because uploadOrUpdate sends minOf(CHUNK_SIZE, remaining bytes).
         */
        val CHUNK_SIZE = 262144UL * 20UL
    }

    /**
     * Set on the first successful getPersonalRootFolder and then returned without a request for
     * the life of this instance. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cachedPersonalRootFolder: MementoFolder

    val storageFileTransferHttpClient: HttpClient = HttpClient {
    }

    private val logger = LoggerFactory.createLogger("GoogleRemoteStorageAccountCommunicator $this")


    /**
     * Tracks uploads by name and parent folder, so a second upload with the same pair is refused
     * while the first is marked currentlyRunning. The entry is updated after each chunk and kept
     * with currentlyRunning false after a finished upload; only handleUploadException removes it.
     */
    private val startedUploadsMap = mutableMapOf<MementoFileBeingCreated, MementoFileUploadStatus>()

    /**
     * Used by the parsedBody calls. ignoreUnknownKeys lets Drive responses carry fields that
     * GoogleDriveFile does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Base for every Drive v3 request (the deployment setting CloudApiBaseUrls.googleDriveBaseUrl);
     * callers must clone it before adding segments or parameters.
     */
    val preparedUrlBuilder = URLBuilder(CloudApiBaseUrls.googleDriveBaseUrl).apply {
        // The API key is added once here as the key query parameter, so URLs built from clones of
        // this builder carry it.
        parameters.append("key", apiKey)
    }

    /**
     * Base for uploads, which go to a separate endpoint (CloudApiBaseUrls.googleDriveUploadBaseUrl).
     */
    val preparedUploadUrlBuilder = URLBuilder(CloudApiBaseUrls.googleDriveUploadBaseUrl).apply {
        parameters.append("key", apiKey)
    }

    object NamingRules {
        /**
         * All three lists are empty, so this checker forbids no characters, endings or reserved
         * names. checkIfCreateOrRenameIsPossible uses it only for the uniqueness check.
         */
        val nameRuleChecker = NameRuleChecker(
            forbiddenCharacters = listOf(
            ),
            forbiddenEndingCharacters = listOf(
            ),
            reservedFileNames = listOf(
            ),
            platform = SupportedPlatforms.GOOGLE_DRIVE
        )
    }


    /**
     * Works as an extension on a Drive response, so it sees both the response's fields and this
     * controller's storageId. It throws for any mime type other than the Drive folder type, and
     * for a missing id. A missing name becomes "MissingFileName". lastTouched takes modifiedTime,
     * falls back to createdTime, and stays null when both are missing.
     */
    fun GoogleDriveFile.toMementoFolder(
        parent: MementoFolder?,
        isShared: Boolean = false
    ): MementoFolder {
        if (this.mimeType != "application/vnd.google-apps.folder") {
            throw RuntimeException("Not a folder ${this.name}")
        } else {
            val name = this.name ?: "MissingFileName"
            return MementoFolder(
                storageControllerId = storageId,
                storageController = this@GoogleRemoteStorageController,
                name = name,
                location = GoogleDriveFileLocation(
                    fileId = this.id ?: throw RuntimeException("No id for google file!"),
                    mimeType = this.mimeType
                ),
                parent = parent,
                isShared = isShared,
                lastTouched = this.modifiedTime?.toInstant() ?: this.createdTime?.toInstant()
            )
        }
    }

    /**
     * Unlike toMementoFolder, a missing name throws here. A missing size becomes 0 and a missing
     * mime type becomes an empty string, so later code compares against "" rather than null.
     */
    fun GoogleDriveFile.toMementoFile(
        parent: MementoFolder?,
        isShared: Boolean = false
    ): MementoFile {
        // A missing mime type counts as a regular file. Only native Google app files keep their
        // exportLinks, so everything else is always stored with null export links.
        val googleNativeAppFile = this.mimeType?.startsWith("application/vnd.google-apps.") ?: false

        var hash: FileHashAndAlgorithm? = null
        // Drive sends sha256Checksum as hex text. Decoded, it is paired with
        // GoogleStorageHashAlgorithmFactory so the same hash can be recomputed from local bytes;
        // an absent or empty checksum leaves the file with no hash.
        val hashBytes = this.sha256Checksum?.hexStringToUByteArray()
        if (hashBytes != null && hashBytes.isNotEmpty()) {
            hash = FileHashAndAlgorithm(
                hash = MementoFileHash(hashBytes),
                storageHashAlgorithmFactory = GoogleStorageHashAlgorithmFactory
            )
        }



        return MementoFile(
            storageControllerId = storageId,
            storageController = this@GoogleRemoteStorageController,
            name = this.name ?: throw RuntimeException("Missing file name"),
            size = this.size?.toULong() ?: 0u,
            fileHashAndAlgorithm = hash,
            location = GoogleDriveFileLocation(
                fileId = this.id ?: throw RuntimeException("No id for google file!"),
                mimeType = this.mimeType ?: "",
                fileIsGoogleAppFile = googleNativeAppFile,
                fileExportLinks = if (googleNativeAppFile) this.exportLinks else null
            ),
            parent = parent,
            isShared = isShared,
            lastTouched = this.modifiedTime?.toInstant() ?: this.createdTime?.toInstant()
        )
    }

    /**
     * Called before operations that read a Drive file id from a location. It fails at once, naming
     * the location, instead of sending a request with an id that does not belong to Drive.
     */
    private fun assertIsGoogleFileItem(fileItem: MementoFileItem) {
        if (fileItem.location !is GoogleDriveFileLocation) {
            throw RuntimeException("Requested google operation with non google file! Location data: ${fileItem.location}")
        }
    }

    /**
     * Adds the authorization header for this controller's storageId, taken from
     * remoteStorageProvider.
     */
    private fun HttpRequestBuilder.provideAuthHeader() = provideAuthHeader(remoteStorageProvider, storageId)

    /**
     * Decides whether a failed request is worth another attempt. It returns true only for a
     * network exception as classified by PlatformKtorExceptionHandler. Any ClientRequestException
     * (4xx), 401 included, gives false. Other exceptions are logged and passed to
     * additionalHandling, which also gives false by default.
     */
    private fun commonExceptionFiltering(
        exception: Exception,
        additionalHandling: (exception: Exception) -> Boolean = { false }
    ): Boolean {
        val handledException = PlatformKtorExceptionHandler.handleClientException(exception)
        when (handledException) {
            is CommonClientException.NetworkException -> {
                return true
            }

            is ClientRequestException -> {
                when (handledException.response.status) {
                    HttpStatusCode.Unauthorized -> return false
                    else -> {
                        return false
                    }
                }
            }
        }
        logger.debug("Caught $exception in common exception filtering")
        return additionalHandling(handledException)
    }

    /**
     * Turns a final failure into the exception the caller sees. A 401 becomes InvalidToken with
     * the stored token, which must be present or the !! throws. Other 4xx responses go to
     * additionalHandling, which rethrows by default. Any other exception is thrown in the form
     * PlatformKtorExceptionHandler returns, so this method returns only when additionalHandling
     * does.
     */
    private fun <ReturnType> commonExceptionHandling(
        exception: Exception,
        additionalHandling: (exception: Exception) -> ReturnType = { throw it }
    ): ReturnType {
        val handledException = PlatformKtorExceptionHandler.handleClientException(exception)
        when (handledException) {
            is ClientRequestException -> {
                when (handledException.response.status) {
                    HttpStatusCode.Unauthorized -> throw AccountCommunicatorExceptions.InvalidToken(
                        remoteStorageProvider.getCurrentRecordForStorageController(storageId).authorizationAndRefreshToken!!
                    )

                    else -> {
                        return additionalHandling(handledException)
                    }
                }
            }
        }
        throw handledException
    }

    /**
     * Same retry decision as commonExceptionFiltering with no extra handling; used for chunk
     * uploads.
     */
    private fun filterException(it: Exception) =
        commonExceptionFiltering(it)

    /**
     * Removes the upload's entry from startedUploadsMap so the same name and parent can be
     * uploaded again, then goes through commonExceptionHandling. With that method's default
     * handler it never returns normally; the HttpResponse type matches the chunk upload's
     * retryBlock.
     */
    private fun handleUploadException(
        it: Exception,
        name: String,
        parent: MementoFolder?
    ): HttpResponse {
        startedUploadsMap.remove(MementoFileBeingCreated(name, parent))
        return commonExceptionHandling(it)
    }

    override suspend fun getStorageInfo(): MementoStorageInformation {
        logger.debug("FILE ACTION: Get storage info")

        val requestUrlBuilder = preparedUrlBuilder.fixedClone()
        requestUrlBuilder.appendPathSegments("about")

        // Limits the response to the fields read below. user.displayName, storageQuota.usage and
        // storageQuota.usageInDriveTrash must be present, or the !! calls throw.
        requestUrlBuilder.parameters.append(
            name = "fields",
            value = "user,storageQuota,canCreateTeamDrives,canCreateDrives"
        )
        val googleStorageStorageInfo: GoogleRemoteStorageInfo = retryBlock(
            {
                httpClient.get(requestUrlBuilder.build()) {
                    provideAuthHeader()
                }.body()
            },
            { commonExceptionFiltering(this) },
            { commonExceptionHandling(this) },
        )
        return MementoStorageInformation(
            displayName = googleStorageStorageInfo.user?.displayName!!,
            supportedStorageProviderType = SupportedStorageProviderType.GOOGLE_GDRIVE,
            totalSize = googleStorageStorageInfo.storageQuota?.limit?.toULong() ?: ULong.MAX_VALUE,
            usedSize = googleStorageStorageInfo.storageQuota!!.usage!!.toULong(),
            sizeUsedByDeletedItems = googleStorageStorageInfo.storageQuota!!.usageInDriveTrash!!.toULong()
        )
    }

    override suspend fun getDriveList(): List<MementoDrive> {
        logger.debug("FILE ACTION: Get drive list")
        val requestUrlBuilder = preparedUrlBuilder.fixedClone()
        requestUrlBuilder.appendPathSegments("drives")

        val driveListResult: GoogleDriveList = retryBlock(
            {
                httpClient.get(requestUrlBuilder.build()) {
                    provideAuthHeader()
                }.body()
            },
            { commonExceptionFiltering(this) },
            { commonExceptionHandling(this) },
        )
        // Reads the shared drives from the drives endpoint. A response without drives, or a drive
        // without a name or id, throws at the !!.
        return driveListResult.drives!!.map {
            MementoDrive(
                storageController = this@GoogleRemoteStorageController,
                driveName = it.name!!,
                driveId = it.id!!
            )
        }
    }

    override suspend fun getPersonalRootFolder(): MementoFolder {
        logger.debug("FILE ACTION: Get personal root folder")
        // Once the cache is set, no request is made. The first call resolves the folder and caches
        // it with no parent.
        if (this::cachedPersonalRootFolder.isInitialized) {
            return cachedPersonalRootFolder
        }
        val googleDrivePersonalRootFolder = retryBlock(
            {
                val preparedUrl = preparedUrlBuilder.fixedClone().apply {
                    // "root" is the Drive alias for the user's own top-level folder, so no id has
                    // to be known in advance.
                    appendPathSegments("files", "root")
                }
                logger.debug("Get root folder")

                val response = httpClient.get(preparedUrl.build()) {
                    provideAuthHeader()
                }
                // A non-success status becomes FailedResponseException. It is not a network
                // exception, so commonExceptionFiltering gives false for it, and it reaches
                // commonExceptionHandling.
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFile>(json)
                } else {
                    throw FailedResponseException("Can't get personal root folder.", response)
                }
            },
            {
                logger.debug("Retrying, $this")
                commonExceptionFiltering(this)
            },
            {
                logger.debug("onFailure $this")
                commonExceptionHandling(this)
            })
        cachedPersonalRootFolder = googleDrivePersonalRootFolder.toMementoFolder(null)
        return cachedPersonalRootFolder
    }

    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder {
        logger.debug("FILE ACTION: Get root folder for drive ${mementoDrive.driveId}")
        val googleDriveFiles = retryBlock(
            {
                val preparedUrl = preparedUrlBuilder.fixedClone().apply {
                    // The drive id is used as a file id to fetch the shared drive's top folder,
                    // and supportsAllDrives=true lets Drive accept ids from shared drives. The
                    // resulting folder has no parent.
                    appendPathSegments("files", mementoDrive.driveId)
                }.also {
                    it.parameters.append("q", "trashed=false")
                    it.parameters.append("supportsAllDrives", "true")
                }
                logger.debug("Get root folder")

                val response = httpClient.get(preparedUrl.build()) {
                    provideAuthHeader()
                }
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFile>(json)
                } else {
                    throw FailedResponseException("Can't get files for drive.", response)
                }
            },
            {
                logger.debug("Retrying, $this")
                commonExceptionFiltering(this)
            },
            {
                logger.debug("onFailure $this")
                commonExceptionHandling(this)
            })
        return googleDriveFiles.toMementoFolder(null)
    }

    override suspend fun getSharedRootFolder(): MementoSharedRoot {
        //TODO: Make sure this works for every combination of shared file inside shared folder and refactor
        logger.debug("FILE ACTION: Get shared root folder")
        val fileList = mutableListOf<GoogleDriveFile>()
        var counter = 0
        var pageToken: String? = null
        // Page through the shared files, stopping after a fixed number of pages
        do {
            val googleDriveFiles = retryBlock(
                {
                    val preparedUrl = preparedUrlBuilder.fixedClone()
                        .apply {
                            appendPathSegments("files")
                        }.also {
                            it.parameters.append("q", "sharedWithMe=true")
                            if (pageToken != null) {
                                it.parameters.append("pageToken", pageToken!!)
                            }
                        }
                    logger.debug("Get root folder")

                    val response = httpClient.get(preparedUrl.build()) {
                        provideAuthHeader()
                    }
                    if (response.status.isSuccess()) {
                        response.parsedBody<GoogleDriveFileList>(json)
                    } else {
                        throw FailedResponseException("Can't get shared file list.", response)
                    }
                },
                {
                    logger.debug("Retrying, $this")
                    commonExceptionFiltering(this)
                },
                {
                    logger.debug("onFailure $this")
                    commonExceptionHandling(this)
                })

            fileList.addAll(googleDriveFiles.files!!)
            // counter counts the pages read. Because of the check counter <= 11 below, paging
            // stops after 12 pages even if Drive reports more.
            counter++
            logger.debug("Count $counter")
            logger.debug("Request returned ${googleDriveFiles.files!!.size}")
            pageToken = googleDriveFiles.nextPageToken
        } while (googleDriveFiles.nextPageToken != null && counter <= 11)
        logger.debug("Total file items : ${fileList.size}")
        // Only items whose parents field is null become top-level children. Each one becomes a
        // shared folder or a shared file with no parent; all other items are dropped.
        val children = fileList
            .filter { it.parents == null }
            .map {
                if (it.mimeType == "application/vnd.google-apps.folder") {
                    it.toMementoFolder(null, true)
                } else {
                    it.toMementoFile(null, true)
                }
            }
        return MementoSharedRoot(
            children = children
        )
    }

    override suspend fun listFiles(folder: MementoFolder): List<MementoFileItem> {
        logger.debug("FILE ACTION: List files in folder ${folder.describe()}")
        assertIsGoogleFileItem(folder)
        val result = mutableListOf<GoogleDriveFile>()
        var pageToken: String? = null
        do {
            val googleDriveFiles = retryBlock(
                {
                    val preparedUrl = preparedUrlBuilder.fixedClone()
                        .apply {
                            appendPathSegments("files")
                        }.also {
                            // The folder id is quoted inside the query, so only the direct
                            // children not in the trash are listed. Page tokens are followed until
                            // Drive returns none.
                            it.parameters.append("q", "('${folder.location.provideFileId()}' in parents) and (trashed = false)")
                            pageToken?.let { token -> it.parameters.append("pageToken", token) }
                        }
                    logger.debug("Get file list for folder  ${folder.location.provideFileId()}")

                    val response = httpClient.get(preparedUrl.build()) {
                        provideAuthHeader()
                    }
                    if (response.status.isSuccess()) {
                        response.parsedBody<GoogleDriveFileList>(json)
                    } else {
                        // A 404 becomes FolderNotFoundException. It is not a network exception, so
                        // commonExceptionFiltering gives false for it.
                        if (response.status == HttpStatusCode.NotFound) {
                            throw FolderNotFoundException()
                        } else {
                            throw FailedResponseException("Can't get shared file list.", response)
                        }
                    }
                },
                {
                    logger.debug("Retrying, $this")
                    commonExceptionFiltering(this)
                },
                {
                    logger.debug("onFailure $this")
                    commonExceptionHandling(this)
                })
            result += googleDriveFiles.files
                ?: throw RuntimeException("File list with no files field")
            pageToken = googleDriveFiles.nextPageToken
        } while (pageToken != null)

        // Keeps only items whose trashed field is exactly false, so an item without that field is
        // dropped as well. Each remaining item becomes a folder or a file under the given folder,
        // with isShared defaulting to false.
        return result
            .filter { it.trashed == false }
            .map {
                if (it.mimeType == "application/vnd.google-apps.folder") {
                    it.toMementoFolder(folder, it.shared ?: false)

                } else {
                    it.toMementoFile(folder, it.shared ?: false)

                }
            }
    }

    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree {
        return defaultLoadFullSubtree(source)
    }

    internal suspend fun createEmptyFile(name: String, parent: MementoFolder?): MementoFile {
        //TODO: Reconsider this, this creates new files each time its called even if the file already exists
        logger.debug("Creating empty file $name in ${parent?.location}")
        // Only metadata is posted and no content is sent, so Drive creates a zero-byte file with
        // mime type application/octet-stream. With a null parent, no parents list is sent.
        val preparedUrl = preparedUrlBuilder.fixedClone()
            .apply {
                appendPathSegments("files")
            }
        val createdFile = retryBlock(
            {

                val response = httpClient.post(preparedUrl.build()) {
                    provideAuthHeader()
                    val fileMetadata = GoogleDriveFile(
                        mimeType = "application/octet-stream",
                        name = name,
                        parents = parent?.let { listOf(it.location.provideFileId()) } ?: null
                    )
                    contentType(ContentType.Application.Json)
                    setBody(fileMetadata)
                }
                if (response.status.isSuccess()) {
                    // The response carries no size, so the returned MementoFile has size 0 from
                    // toMementoFile's default.
                    response.parsedBody<GoogleDriveFile>(json).toMementoFile(parent, false)
                } else {
                    throw FileCreationFailedException("Failed to create file $name in $parent.", response)
                }
            },
            {
                logger.debug("Retrying, $this")
                commonExceptionFiltering(this)
            },
            {
                logger.debug("onFailure $this")
                commonExceptionHandling(this)
            })
        return createdFile
    }

    /**
     * Opens the resumable upload session: POST for a new file, PATCH for an existing one. The
     * parent is only sent for a new file, since Drive moves files through addParents instead.
     */
    private suspend fun HttpClient.createResumableUploadRequest(
        uploadRequestUrl: Url,
        isUpload: Boolean,
        googleDrivePayload: GoogleDrivePayload
    ): HttpResponse = request(uploadRequestUrl) {
        method = if (isUpload) HttpMethod.Post else HttpMethod.Patch
        provideAuthHeader()
        // createResumableUpload always passes a null sizeInBytes, so that call never sends
        // X-Upload-Content-Length.
        googleDrivePayload.sizeInBytes?.let { header("X-Upload-Content-Length", it.toString()) }
        contentType(ContentType.Application.Json)
        setBody(
            GoogleDriveFile(
                name = googleDrivePayload.name,
                parents = if (isUpload) googleDrivePayload.parentId?.let { listOf(it) } else null
            )
        )
    }

    internal suspend fun createResumableUpload(
        name: String,
        parent: MementoFolder?,
        existingFileId: String?,
        isUpload: Boolean
    ): GoogleUploadSession {
        //TODO: Handle exceptions and wrong states
        if (parent != null) {
            assertIsGoogleFileItem(parent)
        }
        // The URL is built once outside retryBlock, so every retry sends the same upload URL.
        // Uploads go to a separate endpoint, so the upload base is used instead of the Drive one.
        val preparedUrl = preparedUploadUrlBuilder.fixedClone()
            .apply {
                if (isUpload) {
                    appendPathSegments("files")
                } else {
                    // existingFileId must be non-null for an update. appendPathSegments splits the
                    // slash in the string, which gives the path files/{id}.
                    appendPathSegments("files/${existingFileId!!}")
                }


            }.also {
                // uploadType=resumable makes Drive open a session instead of expecting data in
                // this request.
                it.parameters.append("uploadType", "resumable")
            }

        val sessionId = retryBlock(
            {
                //TODO: Refresh path, potentially refactor building and try with cache
                val response = httpClient.createResumableUploadRequest(
                    uploadRequestUrl = preparedUrl.build(),
                    isUpload = isUpload,
                    googleDrivePayload = GoogleDrivePayload(
                        name = name,
                        parentId = parent?.location?.provideFileId(),
                        sizeInBytes = null
                    )
                )
                if (response.status.isSuccess()) {
                    // The session id comes from the X-GUploader-UploadID header. A successful
                    // response without that header throws FailedGoogleHeaderException.
                    val sessionId = response.headers["X-GUploader-UploadID"]
                        ?: throw FailedGoogleHeaderException("X-GUploader-UploadID header missing in $response")
                    sessionId
                } else {
                    throw FileCreationFailedException("Failed to create resumable session $name in $parent.", response)
                }
            },
            {
                logger.debug("Retrying, $this")
                commonExceptionFiltering(this)
            },
            {
                logger.debug("onFailure $this")
                commonExceptionHandling(this)
            })
        return GoogleUploadSession(sessionId)
    }

    private suspend fun uploadChunk(
        urlBuilder: URLBuilder,
        sentSoFar: ULong,
        sizeToSend: ULong,
        fileSize: ULong,
        preparedChunkBuffer: ByteArray,
    ): HttpResponse = try {
        httpClient.put(urlBuilder.build()) {
            disableEvriNorIdentitySigning()
            provideAuthHeader()
            // The range end is inclusive, hence the minus 1. For example, sentSoFar 0, sizeToSend
            // 5242880 and fileSize 12000000 give "bytes 0-5242879/12000000".
            header(
                HttpHeaders.ContentRange,
                "bytes $sentSoFar-${sentSoFar + sizeToSend - 1u}/${fileSize}"
            )
            setBody(ByteArrayContent(preparedChunkBuffer))
        }
    } catch (e: RedirectResponseException) {
        val code = e.response.status
        // Ktor compares status codes by number only, so any 308 matches here whatever its
        // description. Other 3xx responses are rethrown.
        if (code == HttpStatusCode(308, "")) {
            // A 308 with an empty description is returned as the response instead of being rethrown
            e.response
        } else {
            throw e
        }
    }


    private suspend fun uploadOrUpdate(
        parent: MementoFolder? = null,
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        progress: suspend (ULong) -> Unit,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        uploadSession: GoogleUploadSession // Prepared session
    ): MementoFile {
        logger.debug("Upload/Update $name, size $fileSize")
        if (fileSize == 0UL) {
            // Handled by empty file in Google
            throw RuntimeException("Empty file cannot be uploaded use createEmptyFile method of google remote storage")
        }
        // Sizes above Long.MAX_VALUE are refused before any upload state is recorded.
        if (fileSize > Long.MAX_VALUE.toULong()) {
            throw RuntimeException("Unsupported size")
        }

        parent?.let {
            assertIsGoogleFileItem(fileItem = it)
        }


        val fileBeingCreated = MementoFileBeingCreated(name = name, parent = parent)
        val existingUploadWithSameParameters = startedUploadsMap[fileBeingCreated]
        // An earlier entry that is finished or failed for the same name and parent is replaced;
        // only a running one blocks the new upload.
        if (existingUploadWithSameParameters != null && existingUploadWithSameParameters.currentlyRunning) {
            throw AccountCommunicatorExceptions.UploadAlreadyRunning()
        } else {
            startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
                uploadedBytes = 0UL,
                totalBytes = fileSize,
                currentlyRunning = true,
                uploadSession = uploadSession
            )
        }

        // All chunks go to this session URL. fields=* asks Drive for the full file metadata in the
        // final response, which includes the checksum checked below.
        val uploadReadyUrl = preparedUploadUrlBuilder.fixedClone().apply {
            appendPathSegments("files")
            parameters.append("upload_id", uploadSession.sessionId)
            parameters.append("uploadType", "resumable")
            parameters.append("fields", "*")
        }

        // uploadedAlready is the offset of the next byte to send. lastReportAt starts in the
        // distant past, so the first pass through the loop reports progress 0 at once.
        var uploadedAlready = 0UL
        var lastReportAt = Instant.DISTANT_PAST
        var previousSentSoFar = 0UL

        // Parallel computation of hash to ensure data in storage is what user wanted (if an expected source hash exists)
        val ourHashAlgorithm = GoogleHashAlgorithm()
        // Present only when an expected source hash is given. It recomputes that hash from the
        // bytes read, using the source's own algorithm, while ourHashAlgorithm computes the value
        // compared with Drive's checksum.
        val destinationHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()

        val result: GoogleDriveFile
        while (true) {
            // Drive answers the chunk that reaches fileSize with 200 or 201, which leaves the
            // loop. Reaching this check means every byte was sent without getting that answer.
            if (uploadedAlready >= fileSize) {
                throw RuntimeException("Sending failed, out of while loop")
            }

            val currentTime: Instant = Clock.System.now()
            // Progress and throughput are reported at most once every 2 seconds. previousSentSoFar
            // and lastReportAt hold the values from the last report, for the next throughput
            // calculation.
            if (lastReportAt.plus(2.seconds) < currentTime) {
                progress(uploadedAlready)
                val bytesPerTime = calculateThroughput(previousSentSoFar, uploadedAlready, currentTime - lastReportAt)
                logger.debug(
                    "UPLOAD Throughput bytes $bytesPerTime, KiB ${bytesPerTime / 1024UL}, MiB ${bytesPerTime / (1024UL * 1024UL)}"
                )
                previousSentSoFar = uploadedAlready
                lastReportAt = currentTime
            }
            val remainingBytes = fileSize - uploadedAlready
            // For example, a 12000000-byte file is sent as chunks of 5242880, 5242880 and 1514240
            // bytes, at offsets 0, 5242880 and 10485760.
            val bytesToBeSend = minOf(CHUNK_SIZE, remainingBytes)
            val preparedChunkBuffer = try {
                // Asks the source for exactly bytesToBeSend bytes. A short read raises
                // EOFException, which is logged and rethrown and ends the upload.
                val receivedArray = source.blockingReadByteArray(bytesToBeSend)
                logger.debug("Received array size ${receivedArray.size}")
                receivedArray
            } catch (e: EOFException) {
                logger.error("Couldn't read bytes after they were declared available")
                throw e
            }

            // The hashes get a copy, separate from the buffer that is sent. Both hashes are
            // updated before the first send attempt, so a chunk that is retried is still hashed
            // only once.
            val ubyteArray = preparedChunkBuffer.copyOf().asUByteArray()
            destinationHashAlgorithm?.update(ubyteArray)
            ourHashAlgorithm.update(ubyteArray)

            // Each chunk is tried again up to twice with the same offset and bytes before
            // handleUploadException runs.
            val response: HttpResponse = retryBlock(
                { uploadChunk(uploadReadyUrl, uploadedAlready, bytesToBeSend, fileSize, preparedChunkBuffer) },
                {
                    filterException(this)
                },
                {
                    handleUploadException(this, name, parent)
                },
                requestedRetryCount = 2
            )
            when (response.status) {
                // Any other status throws RuntimeException without a retry.
                HttpStatusCode(308, "Resume Incomplete") -> {
                    // The offset moves by the full CHUNK_SIZE. Only the final chunk is shorter,
                    // and Drive answers it with 200 or 201 rather than 308, so the offset stays
                    // exact for every chunk that is resumed.
                    uploadedAlready += CHUNK_SIZE
                    // report for gui
                    progress(uploadedAlready)
                    startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
                        uploadedBytes = uploadedAlready,
                        totalBytes = fileSize,
                        currentlyRunning = true,
                        uploadSession = uploadSession
                    )
                } // resume chunk
                HttpStatusCode.Created,
                HttpStatusCode.OK -> {
                    // The final response body is Drive's metadata for the new or updated file.
                    result = response.body<GoogleDriveFile>()
                    // Either of responses are the top response indicating successful finish
                    break
                }

                else -> {
                    throw RuntimeException("Unexpected")
                }
            }
        }

        val googleDriveFile = result
        // Report for gui
        startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
            uploadedBytes = uploadedAlready,
            totalBytes = fileSize,
            currentlyRunning = false,
            uploadSession = uploadSession
        )
        // Progress is reported as the whole file size once the last chunk is done.
        progress(fileSize)
        // Now we received the file and it's metadata
        val uploadedFile: MementoFile = googleDriveFile.toMementoFile(parent)
        val destinationHash = destinationHashAlgorithm?.finalize()
        // First check: the hash of the bytes read, computed with the source's algorithm, must
        // equal the expected source hash. Without an expected hash both sides are null, and the
        // nullable contentEquals counts them as equal, so only the second check applies.
        if (expectedSourceHashAndAlgorithm?.hash?.data.contentEquals(destinationHash)) {
            val finalHash = MementoFileHash(ourHashAlgorithm.finalize())
            // Second check: Drive's checksum, read by toMementoFile, must equal the hash computed
            // here from the bytes sent. A response without a checksum fails this check and the
            // file is deleted.
            if (uploadedFile.fileHashAndAlgorithm?.hash == finalHash) {

                // The returned file uses the hash computed here, the requested size and the
                // current time, not Drive's modifiedTime.
                return MementoFile(
                    storageControllerId = storageId,
                    storageController = this,
                    name = name,
                    size = fileSize,
                    fileHashAndAlgorithm = FileHashAndAlgorithm(
                        hash = finalHash,
                        storageHashAlgorithmFactory = GoogleStorageHashAlgorithmFactory
                    ),
                    location = GoogleDriveFileLocation(
                        fileId = googleDriveFile.id!!,
                        mimeType = googleDriveFile.mimeType ?: ""
                    ),
                    lastTouched = Clock.System.now(),
                    parent = parent,
                )
            } else {
                delete(
                    fileItem = uploadedFile,
                    permanentDelete = true
                ) // remove from Google Storage when our file differs from File received from Google Storage
                throw DestinationAndCalculatedHashesNotMatchingException()
            }
        } else {
            delete(fileItem = uploadedFile, permanentDelete = true) // remove from Google Storage when they do not match
            throw SourceAndCalculatedHashesNotMatchingException()
        }
    }

    @Suppress("OVERLOADS_INTERFACE")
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

        // With overwrite, exactly one item in parent must have the name; it is deleted permanently
        // before the upload. No match, or several matches, throws CannotOverwriteException.
        if (overwrite) {
            val children = parent.listFileItems()
            val fileToOverwrite = children.singleOrNull { it.name == name }
            fileToOverwrite?.let {
                it.delete(true)
            } ?: run {
                logger.debug("file not found $name")
                throw AccountCommunicatorExceptions.CannotOverwriteException()
            }

        }
        // An empty file skips the resumable session and both hash checks.
        if (fileSize == 0UL) {
            return createEmptyFile(name = name, parent = parent)
        }
        // isUpload true opens the session for a new file under parent.
        val uploadSession = createResumableUpload(name, parent, null, true)
        return uploadOrUpdate(parent = parent,
                name = name,
                source = source,
                fileSize = fileSize,
                progress = progress,
                expectedSourceHashAndAlgorithm = expectedSourceHashAndAlgorithm,
                uploadSession = uploadSession
        )
    }

    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        logger.debug("FILE ACTION: Create folder ${parentFolder.describe()} $name")
        // Checking the name first lets a clash be reported before any request is sent; a 409 from
        // the server is still mapped to FileItemAlreadyExistsException below.
        checkIfCreateOrRenameIsPossible(name, parentFolder, null)

        val urlBuilder = preparedUrlBuilder.fixedClone().apply {
            appendPathSegments("files")
        }

        return retryBlock({
            // The parent must be a Google folder, because its file id is needed as the parent id.
            assertIsGoogleFileItem(parentFolder)
            // takeFrom copies the prepared URL, API key included, into the request.
            httpClient.post {
                url {
                    takeFrom(urlBuilder)
                }
                provideAuthHeader()
                contentType(ContentType.Application.Json)
                setBody(
                    GoogleDriveFile(
                        name = name,
                        mimeType = "application/vnd.google-apps.folder",
                        parents = listOf<String>(parentFolder.location.provideFileId())
                    )
                )
            }.body<GoogleDriveFile>()

        }, { commonExceptionFiltering(this) }, {
            if (this is ClientRequestException && response.status == HttpStatusCode.Conflict) {
                throw AccountCommunicatorExceptions.FileItemAlreadyExistsException()
            }
            commonExceptionHandling(this)
        }).toMementoFolder(parentFolder)
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        logger.debug("FILE ACTION: Get file ${parentFolder.describe()} $fileName}")
        assertIsGoogleFileItem(parentFolder)
        val thisFolderList = listFiles(parentFolder)
        // singleOrNull gives null both when there is no match and when several files have that
        // name, so duplicates also throw FileItemDoesNotExistException. Folders with that name are
        // ignored.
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
        // Native Google app files are read from their export link, forced to HTTPS, because they
        // have no stored binary content that alt=media could return. All other files are read from
        // files/{id}?alt=media.
        val urlAndProtocol = if (fileLocation.fileIsGoogleAppFile) {
            URLBuilder(fileLocation.exportLink).apply {
                protocol = URLProtocol.HTTPS
            }
        } else {
            url
        }
        // A single 1 MiB buffer is reused by fillFrom for every read of the response body.
        val ktorReadBuffer = ByteArray(1024*1024)
        val okioTransferChannel = OkioTransferChannel()
        progress(FileTransferStep.GETTING_DOWNLOAD_STREAM, 0UL)
        // Streams the response body into the transfer channel in the background
        okioTransferChannel.coroutineScope.launch {
            // execute keeps the response open while fillFrom streams it. No retryBlock wraps this
            // request.
            httpClient.prepareGet {
                url {
                    takeFrom(urlAndProtocol)
                }
                provideAuthHeader()
            }.execute { response -> okioTransferChannel.fillFrom(response, ktorReadBuffer, progress) }
        }
        // Returns before the download finishes. The caller reads from the channel while the
        // launched coroutine fills it.
        return okioTransferChannel
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        logger.debug("FILE ACTION: Get folder data ${parentFolder.describe()} $folderName")
        assertIsGoogleFileItem(parentFolder)
        val thisFolderList = listFiles(parentFolder)
        // As in getFile, a missing name and a duplicated name both throw
        // FileItemDoesNotExistException, and files with that name are ignored.
        return thisFolderList.filter { it.name == folderName && it is MementoFolder }.singleOrNull() as MementoFolder?
                ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    @Throws(
        Sha256FinalizedException::class,
        AccountCommunicatorExceptions.FileItemDoesNotExistException::class,
        AccountCommunicatorExceptions.UploadAlreadyRunning::class,
        DestinationAndCalculatedHashesNotMatchingException::class,
        SourceAndCalculatedHashesNotMatchingException::class,
        EOFException::class
    )
    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit,
        ): MementoFile {
        logger.debug("FILE ACTION: Update file ${file.describe()}")

        // An empty update replaces the remote file with a freshly created empty one
        if (newFileSize == 0UL) {
            delete(file, true)
            // The new empty file gets a new Drive id, so the returned file's location differs from
            // the one passed in.
            return createEmptyFile(file.name, file.parent)
        }

            val fileName = file.name
            val parentInfo = file.parent
            val fileId = file.location.provideFileId()


            // isUpload false opens the session with a PATCH on the existing id, which leaves the
            // file's parent unchanged.
            val session = createResumableUpload(fileName, parentInfo, fileId, false)

            // The caller's progress callback is not passed on, because uploadOrUpdate receives a
            // no-op. The upload lock and both hash checks work the same as for a new upload.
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
        when (permanentDelete) {
            true -> permanentlyDelete(fileItem)
            // Without permanentDelete, the item goes to the trash through a PATCH that sets
            // trashed to true. The metadata returned is parsed but not used.
            false -> {
                val options = preparedUrlBuilder.fixedClone().apply {
                    appendPathSegments("files/${fileItem.location.provideFileId()}")
                    parameters.append("fields", "id,name,mimeType,size,parents,shared")
                }
                val response: GoogleDriveFile = retryBlock(
                    {
                        httpClient.patch(options.build()) {
                            provideAuthHeader()
                            contentType(ContentType.Application.Json)
                            setBody(mapOf("trashed" to true))
                        }.body()
                    },
                    {
                        logger.debug("Retrying request after: ${this.message}")
                        commonExceptionFiltering(this)
                    },
                    {
                        logger.debug("Request failed: ${this.message}")
                        commonExceptionHandling(this)
                    }
                )
            }
        }
    }

    private suspend fun permanentlyDelete(fileItem: MementoFileItem) {
        logger.debug("FILE ACTION: Delete file ${fileItem.describe()}")
        assertIsGoogleFileItem(fileItem)
        // Sends DELETE for the item's id, which skips the trash.
        val options = preparedUrlBuilder.fixedClone().apply {
            appendPathSegments("files/${fileItem.location.provideFileId()}")
        }
        retryBlock(
            {
                httpClient.delete(options.build()) {
                    provideAuthHeader()
                }
            },
            {
                logger.debug("Retrying request after: ${this.message}")
                commonExceptionFiltering(this)
            },
            {
                logger.debug("Request failed: ${this.message}")
                commonExceptionHandling(this)
            }
        )
    }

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

        // A modification applies when its item has the same Drive id as the source. If more than
        // one modification matches, singleOrNull gives null and none of them applies.
        val modifyDuringTransfer =
            modificationsToApply.singleOrNull { it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId() }

        // Either newNameParam alone or modifyDuringTransfer.newName alone decides the name. Both
        // present throws, and neither keeps the source name. For example, a null newNameParam with
        // a modification renaming to "b.txt" copies the item as "b.txt".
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
        // The elvis binds tighter than ||, so overwrite is overwriteParam or else the
        // modification's flag, which is false when there is no modification.
        val overwrite = overwriteParam || modifyDuringTransfer?.overwrite ?: false

        // The single item with the same name in the destination is deleted permanently before the
        // copy. No match, or several matches, throws CannotOverwriteException.
        if (overwrite) {
            val existingFileItemsOnDestinationFolder = destinationFolder.listFileItems()
            val fileToOverwrite =
                existingFileItemsOnDestinationFolder.singleOrNull() { it.name == newName }
                    ?: throw AccountCommunicatorExceptions.CannotOverwriteException()
            fileToOverwrite.delete(true)
        }

        when (sourceFileItem) {
            is MementoFile -> {
                // Drive copies the file on the server, so no data passes through this client. The
                // copy gets the resolved name and has only the destination as its parent.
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
                    provideAuthHeader()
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
                val newDestinationOrMergeFolder = existingFolderInNewDestinationWithSameNameAsMergedFolder ?: createFolder(newName, destinationFolder)
                // Files go through copyFileItem, which enters recursiveCopy again with no new
                // name. Subfolders recurse with the original stopAtFileId. modificationsToApply is
                // passed on in both cases, so renames and overwrites also apply deeper in the
                // tree.
                sourceFileItem.listFileItems().forEach { child ->
                    when (child) {
                        is MementoFile -> {
                            copyFileItem(child, newDestinationOrMergeFolder, null, false, modificationsToApply) { }
                        }
                        is MementoFolder -> {
                            // Subfolders are skipped while the folder being copied has the id
                            // stopAtFileId. copyFileItem sets that id to the top-level
                            // destination, so copying a folder into itself copies its files but
                            // not its subfolders, and the new copy is one of those subfolders.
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

    override suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        logger.debug("FILE ACTION: Copy file ${sourceFileItem.describe()} to ${destinationFolder.describe()}")
        assertIsGoogleFileItem(sourceFileItem)
        // progress is never called here; Drive does the copying on the server.
        val copiedItem = recursiveCopy(
            sourceFileItem,
            destinationFolder,
            destinationFolder.location.provideFileId(),
            newName,
            overwrite,
            modificationsToApply
        )
        return copiedItem
    }

    private fun assertDestinationIsNotChildOfOrigin(origin: MementoFileItem, destination: MementoFolder) {
        // Currently performs no check.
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
        assertIsGoogleFileItem(sourceFileItem)
        assertDestinationIsNotChildOfOrigin(sourceFileItem, destinationFolder)
        val sourceId = sourceFileItem.location.provideFileId()
        // A modification applies when its item has the same Drive id as the source. If more than
        // one matches, singleOrNull gives null and none applies.
        val modifyDuringTransfer = modificationsToApply.singleOrNull {
            it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId()
        }

        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }

        // Name precedence is newName, then the modification's name, then the source name. Giving
        // both explicit names has already thrown above.
        val finalName = newName ?: modifyDuringTransfer?.newName ?: sourceFileItem.name
        val finalOverwrite = overwrite || (modifyDuringTransfer?.overwrite ?: false)
        // The single item with the same name in the destination is deleted permanently before the
        // move. No match, or several matches, throws CannotOverwriteException.
        if (finalOverwrite) {
            val fileToOverwrite = destinationFolder.listFileItems().singleOrNull {
                it.name == finalName
            } ?: throw AccountCommunicatorExceptions.CannotOverwriteException()

            fileToOverwrite.delete(true)
        }
        when (sourceFileItem) {
            is MementoFile -> {
                // A file is moved by a single PATCH that swaps its parents and sets its name, so
                // it keeps its Drive id.
                val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                return updatedFile.toMementoFile(destinationFolder)
            }

            is MementoFolder -> {
                // If the destination has no folder with the same name, the source folder is moved
                // whole in the same way. Otherwise its contents are merged into the existing
                // folder item by item, and the source folder is then deleted permanently.
                val potentialMergeFolder = destinationFolder.listFileItems().filterIsInstance<MementoFolder>().singleOrNull { it.name == finalName }
                if (potentialMergeFolder == null) {
                    val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                    return updatedFile.toMementoFolder(destinationFolder)
                } else {
                    //Do manual "merge"
                    val items = sourceFileItem.listFileItems()
                    items.forEach {
                        when(it) {
                            is MementoFile -> {
                                moveFileItem(it, potentialMergeFolder, null, false, modificationsToApply) { }
                            }
                            is MementoFolder -> {
                                // Subfolders are merged only when the source folder is not the
                                // destination itself. In that case recursiveMove gets the
                                // destination id as stopAtFileId.
                                if (sourceId != destinationFolder.location.provideFileId()) {
                                    recursiveMove(
                                        it,
                                        potentialMergeFolder,
                                        destinationFolder.location.provideFileId(),
                                        null,
                                        overwrite = false,
                                        modificationsToApply = modificationsToApply
                                    )
                                }
                            }
                        }
                    }
                    permanentlyDelete(sourceFileItem)
                    return potentialMergeFolder
                }

            }
        }
    }

    /**
     * Needs the source's parent to name the parent to remove, so the !! throws for an item that
     * has none. For example, moving file F from folder P to folder D sends PATCH
     * files/F?addParents=D&removeParents=P with the new name in the body; F keeps its id and any
     * other parents it has.
     */
    internal suspend fun fastMove(
        sourceFileItem: MementoFileItem, destinationFolder: MementoFolder, finalName: String
    ): GoogleDriveFile {
        val urlToCall =
            preparedUrlBuilder.fixedClone().apply {
                parameters.append("fields","id,name,mimeType,size,parents,shared")
                appendPathSegments(listOf("files/${sourceFileItem.location.provideFileId()}"))
                parameters.append(
                    "addParents", destinationFolder.location.provideFileId()
                )
                parameters.append("removeParents", sourceFileItem.parent!!.location.provideFileId())
            }
        val result = retryBlock(
            {
                httpClient.patch(urlToCall.build()) {
                    provideAuthHeader()
                    contentType(ContentType.Application.Json)
                    setBody(GoogleDriveFile(name = finalName))
                }.body<GoogleDriveFile>()
            },
            { commonExceptionFiltering(this) },
            { commonExceptionHandling(this) }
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
        val modifyDuringTransfer = modificationsToApply.singleOrNull {
            it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId()
        }
        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }
        // Name precedence is newName, then the modification's name, then the source name.
        val finalName = newName ?: modifyDuringTransfer?.newName ?: sourceFileItem.name
        val finalOverwrite = overwrite || (modifyDuringTransfer?.overwrite ?: false)
        if (finalOverwrite) {
            val fileToOverwrite = destinationFolder.listFileItems().singleOrNull {
                it.name == finalName
            }
            if (fileToOverwrite == null) {
                throw AccountCommunicatorExceptions.CannotOverwriteException()
            }
            fileToOverwrite.delete(true)
        }
        // Unlike moveFileItem, a folder is never moved whole here. A new folder is created, or a
        // folder with the same name is reused, the children are moved one by one, and the source
        // folder is then deleted permanently.
        when(sourceFileItem) {
            is MementoFolder -> {
                //Folder move, we move every file one by one
                val mergeFolder = destinationFolder.listFileItems().filterIsInstance<MementoFolder>().singleOrNull {
                    it.name == finalName
                }
                val newDestinationOrMergeFolder = if (mergeFolder == null) {
                    createFolder(finalName, destinationFolder)
                } else {
                    mergeFolder
                }
                sourceFileItem.listFileItems().forEach {
                    when(it) {
                        is MementoFile -> {
                            moveFileItem(
                                it,
                                newDestinationOrMergeFolder,
                                null,
                                false,
                                modificationsToApply
                            ) { }
                        }
                        is MementoFolder -> {
                            // Like recursiveCopy, subfolders are not entered while the folder
                            // being moved has the id stopAtFileId.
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
                permanentlyDelete(sourceFileItem)
                return newDestinationOrMergeFolder
            }
            is MementoFile -> {
                val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                return updatedFile.toMementoFile(destinationFolder)
            }
        }
    }

    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean
    ): List<FileOperationProblem> {
        val allProblems = mutableListOf<FileOperationProblem>()
        val remoteSpecificProblems = mutableListOf<FileOperationProblem>()
        // Finds duplicate names among the selected items themselves.
        val genericProblems = DefaultCheckers.checkLevelForDuplicates(sourceSet)
        val fullSubtrees = mutableListOf<MementoFolderWithFullSubtree>()

        val storageInfo = getStorageInfo()
        // An unsigned subtraction. With no quota limit, totalSize is ULong.MAX_VALUE, which leaves
        // almost unlimited space.
        val availableDiskSpace = storageInfo.totalSize - storageInfo.usedSize

        var totalSizeOfSource: ULong = 0uL
        sourceSet.forEach {
            // Each source item must have a storageController, or the !! throws.
            val sourceStorageController = it.storageController!!
            when (it) {
                is MementoFile -> {
                    when (sourceStorageController) {
                        is LocalStorageController, is DropboxRemoteStorageController, is OneDriveRemoteStorageController -> {
                            totalSizeOfSource += it.size
                        }

                        is GoogleRemoteStorageController -> {
                            // A file from a Google controller adds to the space needed only for a
                            // copy. Files from the local, Dropbox and OneDrive controllers always
                            // count, and a fake controller adds nothing.
                            if(isCopy) {
                                totalSizeOfSource += it.size
                            }
                        }

                        is FakeStorageController -> {
                            //NOOP, used for tests
                        }

                        else -> throw RuntimeException("Unexpected controller $sourceStorageController")
                    }
                }

                is MementoFolder -> {
                    // The full subtree of every folder is loaded even when its size is not
                    // counted, because transferProblems needs all the subtrees.
                    val fullSubtreeSource = sourceStorageController.loadFullSubtree(it)
                    fullSubtrees.add(fullSubtreeSource)
                    when (sourceStorageController) {
                        is LocalStorageController -> {
                            // Duplicates inside the subtree are checked only for local and Google
                            // sources.
                            allProblems += DefaultCheckers.checkForSourceDuplicates(fullSubtreeSource)
                            val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                            totalSizeOfSource += sizeOfSubtree
                        }

                        is DropboxRemoteStorageController, is OneDriveRemoteStorageController -> {
                            val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                            totalSizeOfSource += sizeOfSubtree
                        }

                        is GoogleRemoteStorageController -> {
                            allProblems += DefaultCheckers.checkForSourceDuplicates(fullSubtreeSource)
                            if(isCopy) {
                                val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                                totalSizeOfSource += sizeOfSubtree
                            }
                        }

                        is FakeStorageController -> {
                            //NOOP, used for tests
                        }

                        else -> throw RuntimeException("Unexpected controller $sourceStorageController")
                    }
                }
            }
        }
        allProblems += DefaultCheckers.checkIfSpaceIsSufficient(totalSizeOfSource, availableDiskSpace)

        allProblems += genericProblems

        // Any space or duplicate problem returns early, so transferProblems runs only when those
        // checks pass. At this point remoteSpecificProblems is still empty.
        if (allProblems.isNotEmpty()) {
            return allProblems + remoteSpecificProblems
        }
        remoteSpecificProblems += DefaultCheckers.transferProblems(sourceSet, fullSubtrees, targetFolder)

        return allProblems + remoteSpecificProblems
    }

    override suspend fun rename(
        fileItem: MementoFileItem,
        newName: String
    ): MementoFileItem {
        logger.debug("FILE ACTION: Rename file ${fileItem.describe()} to $newName")
        // Needs a parent, so the !! throws for a root folder.
        val parent = fileItem.parent!!
        // Checked before the request, so a name clash throws NameNotUniqueException without
        // contacting Drive.
        checkIfCreateOrRenameIsPossible(newName, parent, fileItem)

        val newUrl = preparedUrlBuilder.fixedClone()
        newUrl.appendPathSegments("files/${fileItem.location.provideFileId()}")
        newUrl.parameters.append("fields", "id,name,mimeType,size,parents,shared")
        // The rename request is retried through the common retry filter and error handling.
        val googleDriveFile: GoogleDriveFile = retryBlock(
            {
                httpClient.patch(newUrl.build()) {
                    provideAuthHeader()
                    contentType(ContentType.Application.Json)
                    setBody(GoogleDriveFile(name = newName))
                }.body()
            },
            { commonExceptionFiltering(this) },
            { commonExceptionHandling(this) }
        )
        // The result keeps the original parent object, because a rename does not move the item.
        return when (fileItem) {
            is MementoFile -> {
                googleDriveFile.toMementoFile(fileItem.parent)
            }

            is MementoFolder -> {
                googleDriveFile.toMementoFolder(fileItem.parent)
            }
        }
    }

    override suspend fun checkIfCreateOrRenameIsPossible(
        name: String,
        parent: MementoFileItem,
        source: MementoFileItem?
    ): Unit {
        // parent must be a MementoFolder, or the cast throws ClassCastException. A non-null result
        // from fileNameIsUnique is the problem reported in the exception.
        val fileNameIsUnique = NamingRules.nameRuleChecker.fileNameIsUnique(name, parent as MementoFolder, source, false)
        fileNameIsUnique?.let {
            throw NameNotUniqueException(name, listOf(fileNameIsUnique))
        }
    }

    /**
     * Resolves a search hit to an item whose parent chain reaches the personal root in the tree
     * cache, in three steps. A hit already in the tree is returned as it is. A hit whose parent is
     * in the tree is converted under that parent but not added to the tree. Otherwise parent ids
     * are fetched upward until a known ancestor turns up, and the path found is attached to the
     * tree from the top down.
     */
    internal suspend fun MementoSearchResult.toMementoFileItem(
        searchResultGoogleDriveFile: GoogleDriveFile,
        mutableTreeCache: MutableGoogleTreeStructureNode,
    ): MementoFileItem? {
        val root = mutableTreeCache
        val searchResultGoogleId = this.resultLocation.provideFileId()
        val searchResultParentGoogleId = this.parentLocation.provideFileId()
        //Found item in local tree
        root.findNodeByGoogleIdByWalkingDown(searchResultGoogleId)?.let {
            return it.mementoFileItem
        }
        //Found item parent in local tree
        root.findNodeByGoogleIdByWalkingDown(searchResultParentGoogleId)?.let {
            val parentFolder = it.mementoFileItem as MementoFolder
            if (searchResultGoogleDriveFile.mimeType == "application/vnd.google-apps.folder") {
                return searchResultGoogleDriveFile.toMementoFolder(parentFolder)
            } else {
                return searchResultGoogleDriveFile.toMementoFile(parentFolder)
            }
        }
        //We need to make whole tree up to current item, or up to an item in local tree
        //We assume that we will have to go down no more than 100 folders
        var currentId = searchResultGoogleId

        var counter = 0u
        val pathFiles = mutableListOf<GoogleDriveFile>()
        // At most 100 fetches, and the first one is the hit itself. A deeper path, or ids that
        // never reach the cached tree, end in the RuntimeException after the loop.
        while (counter < 100u) {
            //TODO: We shouldn't go higher than alleged start path


            val urlBuilder = preparedUrlBuilder.fixedClone().apply {
                appendPathSegments("files/$currentId")
                parameters.append(
                    "fields",
                    "id,name,mimeType,size,parents,shared"
                )
            }
            // Transient fetch failures are retried while the common filter accepts the error, and
            // each retry is logged.
            val currentFileItemJson: GoogleDriveFile = retryBlock(
                {
                    httpClient.get(urlBuilder.build()) {
                        provideAuthHeader()
                    }.body()
                },
                {
                    logger.debug("Retrying fetchFileJson, error: $this")
                    commonExceptionFiltering(this)
                },
                { commonExceptionHandling(this) }
            )
            val foundParents = mutableListOf<MutableGoogleTreeStructureNode>()
            // Collects each parent of the fetched item that is already in the tree. With several
            // such parents, the item and its path are attached under each one.
            currentFileItemJson.parents?.forEach { parent ->
                root.findNodeByGoogleIdByWalkingDown(parent)?.let {
                    foundParents.add(it)
                }
            }
            if (foundParents.isNotEmpty()) {
                //We have found some parents up the tree
                foundParents.forEach { foundParent ->
                    val parentFolder = foundParent.mementoFileItem as MementoFolder
                    //We build a list of parents up to a existing parent in our tree
                    val currentFile = if (currentFileItemJson.mimeType == "application/vnd.google-apps.folder") {
                        currentFileItemJson.toMementoFolder(parentFolder)
                    } else {
                        currentFileItemJson.toMementoFile(parentFolder)
                    }
                    val newNode = MutableGoogleTreeStructureNode(
                        foundParent,
                        currentFileItemJson.name!!,
                        currentFileItemJson.id!!,
                        currentFile is MementoFolder,
                        currentFile
                    )
                    root.attachChildToNodeByGoogleId(foundParent.googleId, newNode)
                    var currentParent: MementoFileItem? = newNode.mementoFileItem
                    // For example, hit X sits in Q, which sits in P, and P is directly under the
                    // cached root R. Fetching X (parent Q unknown) and Q (parent P unknown) fills
                    // pathFiles with [X, Q]. Fetching P finds R, so P is attached under R, the
                    // list is reversed to [Q, X], and Q and then X are attached below, each under
                    // the item before it.
                    pathFiles.reverse()
                    pathFiles.forEach { pathFile ->
                        val item = if (pathFile.mimeType == "application/vnd.google-apps.folder") {
                            pathFile.toMementoFolder(currentParent as MementoFolder)
                        } else {
                            pathFile.toMementoFile(currentParent as MementoFolder)
                        }
                        val parentNode =
                            root.findNodeByGoogleIdByWalkingDown((currentParent as MementoFileItem).location.provideFileId())
                        val pathNode = MutableGoogleTreeStructureNode(
                            parentNode,
                            pathFile.name!!,
                            pathFile.id!!,
                            item is MementoFolder,
                            item
                        )

                        currentParent = pathNode.mementoFileItem

                        // Nodes are attached under the first parent id Drive gave, which on this
                        // path is the item attached just before.
                        root.attachChildToNodeByGoogleId(pathFile.parents!![0], pathNode)

                    }

                }
                // The hit was attached as the last item of the path, so this lookup finds it;
                // otherwise the !! throws.
                val node = root.findNodeByGoogleIdByWalkingDown(searchResultGoogleId)!!
                logger.debug("Full path count ${node.countToRoot()}, while we did $counter steps")
                return node.mementoFileItem
            } else {
                pathFiles.add(currentFileItemJson)
                // Walks up through the first parent only. An item without parents throws at the
                // !!.
                currentId =
                    currentFileItemJson.parents?.first()!!
                counter++
            }
        }
        throw RuntimeException("Counldn't convert search result to memento file item")
    }

    /**
     * Asks Drive for every non-trashed item whose name contains the query, page by page, and
     * sends each hit, tied into the folder tree below the personal root, to the producer. Hits
     * without a parent (shared with the user) are skipped, since no folder path leads to them.
     */
    private fun searchFlowBlock(query: String): suspend ProducerScope<MementoFileItem>.() -> Unit = {
        val rootFolder = getPersonalRootFolder()
        val treeCache = MutableGoogleTreeStructureNode(null, rootFolder.name, rootFolder.location.provideFileId(), true, rootFolder)
        var pageToken: String? = null
        do {
            val searchUrl = preparedUrlBuilder.fixedClone().apply {
                appendPathSegments("files")
                // Backslashes and quotes are escaped as the Drive query syntax requires.
                val escapedQuery = query.replace("\\", "\\\\").replace("'", "\\'")
                // For example, the query it's becomes name contains 'it\'s'.
                parameters.append("q", "name contains '$escapedQuery' and trashed = false")
                parameters.append(
                    "fields",
                    "nextPageToken,files(id,name,mimeType,size,parents,shared,trashed,modifiedTime,createdTime,sha256Checksum,exportLinks)"
                )
                pageToken?.let { parameters.append("pageToken", it) }
            }
            val searchResults: GoogleDriveFileList = retryBlock(
                {
                    httpClient.get(searchUrl.build()) {
                        provideAuthHeader()
                    }.body()
                },
                { commonExceptionFiltering(this) },
                { commonExceptionHandling(this) }
            )
            searchResults.files?.forEach { googleDriveFile ->
                val parentId = googleDriveFile.parents?.firstOrNull() ?: return@forEach
                val searchResult = MementoSearchResult(
                    resultLocation = GoogleDriveFileLocation(googleDriveFile.id!!, googleDriveFile.mimeType ?: ""),
                    parentLocation = GoogleDriveFileLocation(parentId, "application/vnd.google-apps.folder")
                )
                // A null result is skipped. send suspends until the flow's collector can take
                // more, so the paging keeps pace with the reader.
                searchResult.toMementoFileItem(googleDriveFile, treeCache)?.let { send(it) }
            }
            pageToken = searchResults.nextPageToken
        } while (pageToken != null)
    }

    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> {
        // channelFlow is cold, so the whole search runs again each time the returned flow is
        // collected.
        return channelFlow {
            searchFlowBlock(query).invoke(this)
        }
    }

    suspend fun buildFileTree(folder: MementoFolder): MementoFolder {
        // Depth-first: one listFiles call, with its paging, for each folder. Each subfolder is
        // replaced by its own filled copy, and the result is a copy of the given folder with its
        // children set.
        val unresolvedChildren = listFiles(folder)

        val resolvedChildren = unresolvedChildren.map {
            when (it) {
                is MementoFile -> it
                is MementoFolder -> {
                    buildFileTree(it)
                }
            }
        }

        return folder.copy(children = resolvedChildren)
    }

    /**
     * Builds the tree from one flat list. An item goes under parent only when its single parent id
     * equals parent's Drive id, and each child folder is processed again against the same full
     * list. Items with several parents are logged and left out, and items without parents are
     * skipped. For example, [A(parents F), B(parents A), C(parents F, G)] with parent F gives
     * F{A{B}}, and C is only logged.
     */
    private fun processChildren(fileList: List<GoogleDriveFile>, parent: MementoFolder): MementoFolder {
        fileList.filter { (it.parents?.size ?: 0) > 1 }.forEach {
            logger.debug("Multiparent $it")
        }
        val fileItemList = fileList.filter { (it.parents?.size ?: 0) == 1 }
            .filter { it.parents!!.single() == parent.location.provideFileId() }
            .map { googleDriveFile ->
                if (googleDriveFile.mimeType == "application/vnd.google-apps.folder") {
                    processChildren(
                        fileList,
                        googleDriveFile.toMementoFolder(parent, isShared = googleDriveFile.shared ?: false)
                    )
                } else {
                    googleDriveFile.toMementoFile(parent, isShared = googleDriveFile.shared ?: false)
                }
            }
        return parent.copy(children = fileItemList)
    }

    suspend fun buildFileTreeImproved(folder: MementoFolder): MementoFolder {
        val fileList = mutableListOf<GoogleDriveFile>()
        var counter = 0
        var pageToken: String? = null
        // Fetch pages until there is no next page token, stopping after 12 requests
        do {
            val googleDriveFiles = retryBlock(
                {
                    val listUrl = preparedUrlBuilder.fixedClone().apply {
                        appendPathSegments("files")
                        pageToken?.let { parameters.append("pageToken", it) }
                        // Only direct, non-trashed children of the folder are listed. Nested
                        // folders are not walked by this query.
                        parameters.append("q", "'${folder.location.provideFileId()}' in parents and trashed = false")
                    }
                    httpClient.get(listUrl.build()) {
                        // The token is read inside the retried block, so each attempt uses the
                        // current token.
                        provideAuthHeader()
                    }.body<GoogleDriveFileList>()
                },
                {
                    logger.debug("Retrying after: $this")
                    commonExceptionFiltering(this)
                },
                {
                    logger.debug("Request failed: $this")
                    commonExceptionHandling(this)
                }
            )
            fileList.addAll(googleDriveFiles.files!!)
            counter++
            logger.debug("Count " + counter)
            logger.debug("Request returned " + googleDriveFiles.files.size)
            pageToken = googleDriveFiles.nextPageToken
        } while (pageToken != null && counter <= 11)

        logger.debug("Total file items : " + fileList.size)
        // The query lists only direct children, so any subfolder in the result ends up with an
        // empty children list.
        return processChildren(fileList, folder)
    }
}
