package com.evrinor.memento.common.components

import com.evrinor.common.deployment.RemoteStorageEnviromentBasedSupplier
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryBlock
import com.evrinor.kotlin.crypto.util.hexStringToUByteArray
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.components.google.GoogleDriveList
import com.evrinor.memento.common.components.google.GoogleRemoteStorageInfo
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.files.GoogleDriveFileLocation
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import io.ktor.http.path
import kotlinx.datetime.toInstant

class GoogleRemoteStorageController(
    override val storageId: String,
    val httpClient: HttpClient,
    val remoteStorageProvider: RemoteStorageProvider,
    val apiKey: String = RemoteStorageEnviromentBasedSupplier.googleApiKey,
) : RemoteStorageController {
    companion object {
        /**
         * 262144 * 20 = 5242880 bytes, i.e. twenty 256 KiB blocks per chunk.
         */
        val CHUNK_SIZE = 262144UL * 20UL
    }

    lateinit var cachedPersonalRootFolder: MementoFolder

    val storageFileTransferHttpClient: HttpClient = HttpClient {
    }

    private val logger = LoggerFactory.createLogger("GoogleRemoteStorageAccountCommunicator $this")


    private val startedUploadsMap = mutableMapOf<MementoFileBeingCreated, MementoFileUploadStatus>()



    val preparedUrlBuilder = URLBuilder().apply {
        host = "www.googleapis.com"
        protocol = URLProtocol.HTTPS
        path("drive/v3")
        parameters.append("key", apiKey)
    }


    fun GoogleDriveFile.toMementoFolder(
        parent: MementoFolder?,
        isShared: Boolean = false
    ): MementoFolder {
        // Only the Drive folder mime type is accepted, so passing a file here always throws.
        if (this.mimeType != "application/vnd.google-apps.folder") {
            throw RuntimeException("Not a folder ${this.name}")
        } else {
            // A missing name is replaced with a placeholder, but a missing id throws, because the
            // location cannot be built without one.
            val name = this.name ?: "MissingFileName"
            return MementoFolder(
                storageId = storageId,
                remoteStorageController = this@GoogleRemoteStorageController,
                name = name,
                location = GoogleDriveFileLocation(
                    id = this.id ?: throw RuntimeException("No id for google file!"),
                    mimeType = this.mimeType
                ),
                parent = parent,
                isShared = isShared,
                lastModificationTime = this.modifiedTime?.toInstant() ?: this.createdTime?.toInstant()
            )
        }
    }

    fun GoogleDriveFile.toMementoFile(
        parent: MementoFolder?,
        isShared: Boolean = false
    ): MementoFile {
        // A missing mime type counts as a regular file. Only native Google app files keep their
        // exportLinks, so everything else is always stored with a null exportLinksProvider.
        val googleNativeAppFile = this.mimeType?.startsWith("application/vnd.google-apps.") ?: false

        var hash: FileHashAndAlgorithm? = null
        // The Drive checksum arrives as hex. A null or empty checksum leaves hash null instead of
        // recording an empty hash.
        val hashBytes = this.sha256Checksum?.hexStringToUByteArray()
        if (hashBytes != null && hashBytes.isNotEmpty()) {
            hash = FileHashAndAlgorithm(
                hash = MementoFileHash(
                    hash = hashBytes,
                    lastCalculatedModificationTime = null
                ),
                algorithmFactory = GoogleStorageHashAlgorithmFactory
            )
        }



        return MementoFile(
            storageId = storageId,
            remoteStorageController = this@GoogleRemoteStorageController,
            name = this.name ?: throw RuntimeException("Missing file name"),
            size = this.size?.toULong() ?: 0u,
            hashAndAlgorithm = hash,
            location = GoogleDriveFileLocation(
                id = this.id ?: throw RuntimeException("No id for google file!"),
                mimeType = this.mimeType ?: "",
                isGoogleNativeFile = googleNativeAppFile,
                exportLinksProvider = if (googleNativeAppFile) this.exportLinks else null
            ),
            parent = parent,
            isShared = isShared,
            lastModificationTime = this.modifiedTime?.toInstant() ?: this.createdTime?.toInstant()
        )
    }

    /**
     * Fails fast when the item's location belongs to another storage type, so Google ids are never
     * read from foreign location data.
     */
    private fun assertIsGoogleFileItem(fileItem: MementoFileItem) {
        if (fileItem.location !is GoogleDriveFileLocation) {
            throw RuntimeException("Requested google operation with non google file! Location data: ${fileItem.location}")
        }
    }

    /**
     * The token is read fresh from the provider on every request, so a refreshed token is picked
     * up without rebuilding the controller. The !! throws when the record has no authorization
     * token.
     */
    private fun HttpRequestBuilder.provideAuthHeader() {
        val token =
            remoteStorageProvider.getCurrentRecordForStorageController(storageId).authorizationAndRefreshToken!!.token
        this.header(HttpHeaders.Authorization, "Bearer $token")
    }

    private fun commonExceptionFiltering(
        exception: Exception,
        additionalHandling: (exception: Exception) -> Boolean = { false }
    ): Boolean {
        // Connectivity failures are the only case that returns true, which signals retryBlock to
        // try again; an HTTP error such as 401 returns false so it goes straight to
        // commonExceptionHandling instead of being retried.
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

    private fun <ReturnType> commonExceptionHandling(
        exception: Exception,
        additionalHandling: (exception: Exception) -> ReturnType = { throw it }
    ): ReturnType {
        // Unlike the filter, this runs once retrying is over. A 401 turns into InvalidToken
        // carrying the current token record, other HTTP client errors go to additionalHandling,
        // and anything else is rethrown as PlatformKtorExceptionHandler returned it.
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

    override suspend fun getStorageInfo(): MementoStorageInformation {
        logger.debug("FILE ACTION: Get storage info")

        // preparedUrlBuilder is shared by every request, so each call edits a clone; appending
        // segments or parameters to the original would carry them into every later request.
        val requestUrlBuilder = preparedUrlBuilder.fixedClone()
        requestUrlBuilder.appendPathSegments("/about")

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
            { commonExceptionFiltering(it) },
            { commonExceptionHandling(it) },
        )
        return MementoStorageInformation(
            userName = googleStorageStorageInfo.user?.displayName!!,
            totalProviderType = SupportedStorageProviderType.GOOGLE_GDRIVE,
            totalQuota = googleStorageStorageInfo.storageQuota?.limit!!.toULong(),
            totalQuotaAvailable = googleStorageStorageInfo.storageQuota!!.limit!!.toULong() - googleStorageStorageInfo.storageQuota!!.usage!!.toULong(),
            totalQuotaUsedOnDeletedItems = googleStorageStorageInfo.storageQuota!!.usageInDriveTrash!!.toULong()
        )
    }

    override suspend fun getDriveList(): List<MementoDrive> {
        logger.debug("FILE ACTION: Get drive list")
        val requestUrlBuilder = preparedUrlBuilder.fixedClone()
        requestUrlBuilder.appendPathSegments("/drives")

        val driveListResult: GoogleDriveList = retryBlock(
            {
                httpClient.get(requestUrlBuilder.build()) {
                    provideAuthHeader()
                }.body()
            },
            { commonExceptionFiltering(it) },
            { commonExceptionHandling(it) },
        )
        // drives, name and id are all required here; a response without any of them throws
        // NullPointerException.
        return driveListResult.drives!!.map {
            MementoDrive(
                remoteStorageSource = this@GoogleRemoteStorageController,
                name = it.name!!,
                driveIdentificator = it.id!!
            )
        }
    }

}
