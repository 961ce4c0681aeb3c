// The stand-in servers' program (main class com.evrinor.stubs.servers.StandInServersMainKt): starts
// on 127.0.0.1 the stand-ins for the hosts the program calls, each on the port and path of its URL
// in the deployment settings (com.evrinor.common.deployment, TEST environment by default). Here:
// Google Drive v3, Dropbox API v2 and Microsoft Graph v1.0 (CloudApiBaseUrls), with their files in
// the folder of the setting "stubs.storage.dir" (default <tmp>/evrinor-stubs-storage).
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.CloudApiBaseUrls
import com.evrinor.common.deployment.DeploymentSettings
import com.evrinor.crypto.ppe.CryptoInitializer
import io.javalin.Javalin
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

internal val standInJson = Json { ignoreUnknownKeys = true }

/**
 * One Javalin server per port named in the settings; every stand-in adds its routes to the server of
 * its URL. portOverride puts them all on that port instead (0: a free one, for tests).
 */
class StandInServers(private val portOverride: Int? = null) {
    private val servers = linkedMapOf<Int, Javalin>()

    /** The server for url's port and url's path, where the stand-in's routes start. */
    fun serverFor(url: String): Pair<Javalin, String> {
        val uri = URI(url)
        val server = servers.getOrPut(portOverride ?: uri.port) {
            Javalin.create { config ->
                config.routing.treatMultipleSlashesAsSingleSlash = true
                // Upload chunks run to several MiB.
                config.http.maxRequestSize = 64L * 1024 * 1024
            }
        }
        return server to uri.path.trimEnd('/')
    }

    fun start(): List<Javalin> = servers.map { (port, server) -> server.start("127.0.0.1", port) }

    fun stop() = servers.values.forEach { it.stop() }
}

/** Adds the Google Drive, Dropbox and Microsoft Graph stand-ins, each with its own account under directory. */
fun StandInServers.addCloudStorageStandIns(directory: File) {
    val (googleServer, googlePath) = serverFor(CloudApiBaseUrls.googleDriveBaseUrl)
    val (googleUploadServer, googleUploadPath) = serverFor(CloudApiBaseUrls.googleDriveUploadBaseUrl)
    GoogleDriveStandIn(StubFileStore(File(directory, "google"))).register(googleServer, googlePath, googleUploadServer, googleUploadPath)
    val (dropboxServer, dropboxPath) = serverFor(CloudApiBaseUrls.dropboxApiBaseUrl)
    val (dropboxContentServer, dropboxContentPath) = serverFor(CloudApiBaseUrls.dropboxContentBaseUrl)
    DropboxStandIn(StubFileStore(File(directory, "dropbox"), "id:")).register(dropboxServer, dropboxPath, dropboxContentServer, dropboxContentPath)
    val (graphServer, graphPath) = serverFor(CloudApiBaseUrls.microsoftGraphBaseUrl)
    MicrosoftGraphStandIn(StubFileStore(File(directory, "onedrive"))).register(graphServer, graphPath)
}

fun main() {
    // The project's hash classes (Dropbox content hash, quickXorHash, SHA-256) run on libsodium.
    runBlocking { CryptoInitializer.initialize(standInJson) }
    val directory = File(DeploymentSettings.getOrNull("stubs.storage.dir") ?: File(System.getProperty("java.io.tmpdir"), "evrinor-stubs-storage").path)
    val servers = StandInServers()
    servers.addCloudStorageStandIns(directory)
    servers.addAccountStandIns()
    servers.start().forEach { println("Stand-in server listening on 127.0.0.1:${it.port()}") }
    println("Cloud storage files are kept in ${directory.absolutePath}")
}
