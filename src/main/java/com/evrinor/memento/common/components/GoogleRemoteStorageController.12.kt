package com.evrinor.memento.common.components

import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.components.google.GoogleDriveFileList
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.logging.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal class GoogleRemoteStorageController(
    private val googleAuthentication: GoogleAuthentication,
    internal val appConfig: ApplicationConfigurationTO
): RemoteStorageController {




    override val backendId: Long = 1

    private val logger: Logger = TaggedLogger(component = "GoogleRemoteStorageController")


    private val client = HttpClient {
        install(ContentNegotiation) {
            json(json = Json {
                // Unknown response fields are ignored so that extra Drive fields do not fail
                // deserialization into GoogleDriveFileList.
                ignoreUnknownKeys = true
            })
        }
    }



    override suspend fun buildFileTreeImproved(folder: MementoFolder): MementoFolder {
        val fileList = mutableListOf<GoogleDriveFile>()
        var counter = 0
        var pageToken: String? = null
        // Fetch pages until there is no next page token, stopping after 12 requests
        do {
            val googleDriveFiles = retryBlock(
                {
                    client.get("https://www.googleapis.com/drive/v3/files") {
                        contentType(ContentType.Application.Json)
                        headers {
                            // The token is read inside the retried block, so each attempt uses the
                            // current accessToken value.
                            append("Authorization", "Bearer ${googleAuthentication.accessToken}")
                            append("Accept", " */*`")
                        }
                        url {
                            // The first request has no pageToken. Later ones carry the token from
                            // the previous page.
                            pageToken?.let { parameters.append("pageToken", it) }
                            // Only direct, non-trashed children of the fileSystemId folder are
                            // listed. Nested folders are not walked by this query.
                            parameters.append("q", "'${googleAuthentication.fileSystemId}' in parents and trashed = false")
                        }
                    }.body<GoogleDriveFileList>()
                },
                { error -> logger.debug("Request failed: $error") },
                { error -> logger.debug("Retrying after: $error") }
            )
            // The not-null assertion is outside retryBlock, so a response with no files list
            // throws instead of being retried.
            fileList.addAll(googleDriveFiles.files!!)
            counter++
            logger.debug("Count " + counter)
            logger.debug("Request returned " + googleDriveFiles.files.size)
            pageToken = googleDriveFiles.nextPageToken
        } while (pageToken != null && counter <= 11)

        logger.debug("Total file items : " + fileList.size)
        // The loop stops after 12 pages even if a next page token remains, so fileList may be a
        // partial listing.
        return processChildren(fileList, folder)
    }

    object NamingRules {
        val nameRuleChecker = NameRuleChecker(
            forbiddenStrings = listOf(),
            forbiddenFullFileNames = listOf(),
            forbiddenExtensions = listOf(),
            fileSystem = SupportedPlatforms.GOOGLE_DRIVE
        )
    }

    companion object {
        /**
         * 262144 * 20 = 5,242,880 bytes, which is twenty 256 KiB units.
         */
        val CHUNK_SIZE: ULong = 262144uL * 20uL

    }
}
