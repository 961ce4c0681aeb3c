package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.components.google.GoogleDriveFileList
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.utils.logging.Logger
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.isSuccess
import io.ktor.http.path
import kotlinx.serialization.json.Json

class GoogleRemoteStorageController(
    private val httpClient: HttpClient,
    private val json: Json
) : RemoteStorageController {
    /**
     * Base for every Drive v3 request; callers must clone it before adding segments or parameters.
     */
    private val preparedUrlBuilder = URLBuilder("https://www.googleapis.com").apply {
        this.path("/drive/v3/")
    }
    private val logger: Logger = MementoLogger("GoogleRemoteStorageController")

    lateinit var cachedPersonalRootFolder: MementoFolder

    override suspend fun getPersonalRootFolder(): MementoFolder {
        logger.debug("FILE ACTION: Get personal root folder")
        // The personal root is fetched once per controller instance; later calls return the cached
        // folder even if it changed remotely.
        if (this::cachedPersonalRootFolder.isInitialized) {
            return cachedPersonalRootFolder
        }
        val googleDrivePersonalRootFolder = retryBlock(
            block = {
                val preparedUrl = preparedUrlBuilder.fixedClone().apply {
                    appendPathSegments("files", "root")
                }
                logger.debug("Get root folder")

                val response = httpClient.get(preparedUrl)
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFile>(json)
                } else {
                    throw FailedResponseException("Can't get personal root folder.", response)
                }
            },
            onRetry = {
                logger.debug("Retrying, $it")
            },
            onFailure = {
                logger.debug("onFailure $it")
            })
        // The cache is assigned only after retryBlock returns a value, so a failed fetch leaves it
        // uninitialized and the next call tries again.
        cachedPersonalRootFolder = googleDrivePersonalRootFolder.toMementoFolder(null)
        return cachedPersonalRootFolder
    }

    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder {
        logger.debug("FILE ACTION: Get root folder for drive ${mementoDrive.driveId}")
        val googleDriveFiles = retryBlock(
            block = {
                val preparedUrl = preparedUrlBuilder.fixedClone().apply {
                    appendPathSegments("files", "root")
                }.also {
                    it.parameters.append("q", "trashed=false")
                }
                logger.debug("Get root folder")

                val response = httpClient.get(preparedUrl)
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFile>(json)
                } else {
                    throw FailedResponseException("Can't get files for drive.", response)
                }
            },
            onRetry = {
                logger.debug("Retrying, $it")
            },
            onFailure = {
                logger.debug("onFailure $it")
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
                block = {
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

                    val response = httpClient.get(preparedUrl)
                    if (response.status.isSuccess()) {
                        response.parsedBody<GoogleDriveFileList>(json)
                    } else {
                        throw FailedResponseException("Can't get shared file list.", response)
                    }
                },
                onRetry = {
                    logger.debug("Retrying, $it")
                },
                onFailure = {
                    logger.debug("onFailure $it")
                })

            // A response without a files field throws here, which ends the paging loop and the
            // whole call.
            fileList.addAll(googleDriveFiles.files!!)
            counter++
            logger.debug("Count $counter")
            logger.debug("Request returned ${googleDriveFiles.files!!.size}")
            // The token from this page is captured by the next iteration's request block, so each
            // retry of that block reuses the same page.
            pageToken = googleDriveFiles.nextPageToken
        } while (googleDriveFiles.nextPageToken != null && counter <= 11)
        logger.debug("Total file items : ${fileList.size}")
        // Only entries with no parents are kept, so shared items the API returns with a parent
        // list are left out of the shared root.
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
        // Only Google-backed folders are accepted, since the id is inserted directly into the
        // Drive query.
        assertIsGoogleFileItem(folder)
        val googleDriveFiles = retryBlock(
            block = {
                val preparedUrl = preparedUrlBuilder.fixedClone()
                    .apply {
                        appendPathSegments("files")
                    }.also {
                        // Drive query syntax restricts results to direct children of this folder
                        // that are not in the trash.
                        it.parameters.append("q", "(${folder.id}  in parents) and (trashed = false)")
                    }
                logger.debug("Get file list for folder  ${folder.id}")

                val response = httpClient.get(preparedUrl)
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFileList>(json)
                } else {
                    // A missing folder is reported as FolderNotFoundException, separate from other
                    // failed responses.
                    if (response.status == HttpStatusCode.NotFound) {
                        throw FolderNotFoundException()
                    } else {
                        throw FailedResponseException("Can't get shared file list.", response)
                    }
                }
            },
            onRetry = {
                logger.debug("Retrying, $it")
            },
            onFailure = {
                logger.debug("onFailure $it")
            })
        // An absent files field is an error here, unlike an empty list, which yields an empty
        // result.
        val result = googleDriveFiles.files
            ?: throw RuntimeException("File list with no files field")

        return result
            .filter { it.trashed == false }
            .map {
                if (it.mimeType == "application/vnd.google-apps.folder") {
                    // A missing shared flag counts as not shared.
                    it.toMementoFolder(folder, it.shared ?: false)

                } else {
                    it.toMementoFile(folder, it.shared ?: false)

                }
            }
    }

    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree {
        return defaultLoadFullSubtree(source)
    }

    /**
     * Each call posts a new file, so calling twice with the same name and parent creates two
     * files.
     */
    internal suspend fun createEmptyFile(name: String, parent: MementoFolder?): MementoFile {
        //TODO: Reconsider this, this creates new files each time its called even if the file already exists
        logger.debug("Creating empty file $name in ${parent?.location}")
        val preparedUrl = preparedUrlBuilder.fixedClone()
            .apply {
                appendPathSegments("files")
            }
        // A retry after a request that reached the server but whose response failed can leave an
        // extra file behind.
        val createdFile = retryBlock(
            block = {

                val response = httpClient.post(preparedUrl) {
                    val fileMetadata = GoogleDriveFile(
                        mimeType = MemorizedFile.MIME_TYPE_ALL,
                        name = name,
                        parents = parent?.let { listOf(it.location) } ?: null
                    )
                    json.setBody(fileMetadata)
                }
                if (response.status.isSuccess()) {
                    response.parsedBody<GoogleDriveFile>(json).toMementoFile(parent, false)
                } else {
                    throw FileCreationFailedException("Failed to create file $name in $parent.", response)
                }
            },
            onRetry = {
                logger.debug("Retrying, $it")
            },
            onFailure = {
                logger.debug("onFailure $it")
            })
        return createdFile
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
        val preparedUrl = preparedUrlBuilder.fixedClone()
            .apply {
                if (isUpload) {
                    // path replaces the whole path of the clone, dropping the drive/v3 prefix from
                    // the base builder, because uploads go to a separate endpoint.
                    path("upload/drive/v3/files")
                } else {
                    // Without isUpload an existing file id is required; a null id throws here
                    // before any request is made.
                    path("upload/drive/v3/files/${existingFileId!!}")
                }


            }.also {
                it.parameters.append("uploadType", "resumable")
            }

        val sessionId = retryBlock(
            block = {
                //TODO: Refresh path, potentially refactor building and try with cache
                val response = httpClient.createResumableUploadRequest(
                    uploadRequestUrl = preparedUrl.build(),
                    isUpload = isUpload,
                    googleDrivePayload = GoogleDrivePayload(
                        name = name,
                        parentId = parent?.location,
                        sizeInBytes = null
                    )
                )
                if (response.status.isSuccess()) {
                    // The session id is read from this response header; a successful response
                    // without it is treated as a failure.
                    val sessionId = response.headers["X-GUploader-UploadID"]
                        ?: throw FailedGoogleHeaderException("X-GUploader-UploadID header missing in $response")
                    sessionId
                } else {
                    throw FileCreationFailedException("Failed to create resumable session $name in $parent.", response)
                }
            },
            onRetry = {
                logger.debug("Retrying, $it")
            },
            onFailure = {
                logger.debug("onFailure $it")
            })
        return GoogleUploadSession(sessionId)
    }

}
