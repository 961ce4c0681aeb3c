package com.evrinor.memento.common.components

import com.evrinor.common.client.components.ktorClientDI
import com.evrinor.common.deployment.DeploymentSettings
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.GoogleHashAlgorithm
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.StorageHashAlgorithmFactory
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.stubs.servers.StandInServers
import com.evrinor.stubs.servers.StubAccessTokens
import com.evrinor.stubs.servers.addCloudStorageStandIns
import java.net.URI
import kotlin.io.path.createTempDirectory
import kotlin.random.Random
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.factory

/**
 * The cloud storage stand-ins (stubs/servers) on a free port of 127.0.0.1 with the API base URL
 * settings pointed at them, and controllers built as the program builds them: the Kodein factories
 * over the shared HttpClient, with an account record holding a token the stand-ins accept.
 */
class CloudStandInsFixture {
    private val servers = StandInServers(0).apply { addCloudStorageStandIns(createTempDirectory("cloud-stand-ins").toFile()) }

    init {
        // single() requires start to report exactly one server; its port is the one every base URL
        // is rewritten to.
        val port = servers.start().single().port()
        for (key in listOf("api.googledrive.base.url", "api.googledrive.upload.base.url", "api.dropbox.base.url", "api.dropbox.content.base.url", "api.microsoftgraph.base.url")) {
            // Only scheme, host and port change; the path of each configured URL is kept, so
            // request paths built on it stay the same.
            System.setProperty(key, "http://127.0.0.1:$port${URI(DeploymentSettings.get(key)).path}")
        }
        // This Json ignores unknown keys; it runs blocking because initialize suspends.
        runBlocking { CryptoInitializer.initialize(Json { ignoreUnknownKeys = true }) }
    }

    /**
     * Property initializers and init blocks run in textual order, so di is built only after the
     * base URLs point at the servers.
     */
    val di = DI {
        ktorClientDI()
        dropboxRemoteStorageProviderDI()
        oneDriveRemoteStorageProviderDI()
        googleRemoteStorageProviderDI()
    }

    /**
     * Controller is reified so the factory lookup is made for the concrete controller type
     * requested. Each call issues a fresh accepted token unless one is given, such as the rejected
     * one.
     */
    inline fun <reified Controller : RemoteStorageController> controller(
        type: SupportedStorageProviderType,
        token: String = StubAccessTokens.issue(),
    ): Controller {
        // The account record lives in a new FakeRemoteStorageProvider under storage-1, with an
        // access token, a refresh token and an expiry one hour from now.
        val provider = FakeRemoteStorageProvider()
        provider.addStorageController(
            "storage-1",
            RemoteStorageProviderRecord(type, "user", AuthorizationAndRefreshToken(token, "refresh", Clock.System.now() + 1.hours))
        )
        // The configuration must name the same storage-1 id the record was added under.
        return di.direct.factory<StorageControllerConfiguration, Controller>()(StorageControllerConfiguration(provider, "storage-1"))
    }

    fun stop() = servers.stop()
}

/**
 * Fills a new channel with the given bytes, blocking until they are written, so uploads can read
 * it as their source.
 */
internal fun channelWith(bytes: ByteArray) = OkioTransferChannel().apply { runBlocking { writeData(bytes) } }

/**
 * Hashes the bytes with GoogleHashAlgorithm and tags the result with
 * GoogleStorageHashAlgorithmFactory; uploads take it as the source hash they check the data
 * against.
 */
private fun sha256Of(bytes: ByteArray) = FileHashAndAlgorithm(
    MementoFileHash(GoogleHashAlgorithm().apply { update(bytes.asUByteArray()) }.finalize()), GoogleStorageHashAlgorithmFactory
)

/**
 * The storage jobs through one controller: create folder, upload in several chunks checked against the
 * source hash and the storage's own hash, list, download, rename, copy, move, search, delete, storage
 * info; then a wrong source hash, a name clash (caught before the call, and, where names must be
 * unique, by the storage) and a rejected token.
 */
suspend fun StorageController.runStorageJobs(
    storageHash: StorageHashAlgorithmFactory,
    rejectedTokenController: StorageController,
    namesAreUnique: Boolean = true,
) {
    val root = getPersonalRootFolder()
    val docs = createFolder("Docs", root)
    // Random(1) gives the same bytes on every run; 6 × 1024 × 1024 + 123 = 6,291,579 bytes, which
    // is not a whole number of MiB.
    val bytes = Random(1).nextBytes(6 * 1024 * 1024 + 123)
    // The progress callback's last value must equal the full size.
    var reported = 0UL
    val uploaded = uploadFile(docs, "a.bin", channelWith(bytes), bytes.size.toULong(), false, sha256Of(bytes)) { reported = it }
    assertEquals(bytes.size.toULong(), reported)
    // The hash the controller returns must match one computed locally with the storage's own
    // algorithm, separate from the source hash.
    assertEquals(MementoFileHash(storageHash.provideAlgorithm().apply { update(bytes.asUByteArray()) }.finalize()), uploaded.fileHashAndAlgorithm?.hash)
    assertEquals(listOf("a.bin" to bytes.size.toULong()), listFiles(docs).map { it.name to (it as MementoFile).size })
    assertContentEquals(bytes, getFileData(uploaded).blockingReadByteArray(bytes.size.toULong()))

    val renamed = rename(uploaded, "b.bin") as MementoFile
    val copies = createFolder("Copies", root)
    // The copy goes into Copies while Copies is still at root level. Copies, holding its copy,
    // then moves into Docs, leaving Docs with b.bin and Copies.
    copyFileItem(renamed, copies, null, false) {}
    moveFileItem(copies, docs)
    assertEquals(setOf("b.bin", "Copies"), listFiles(docs).map { it.name }.toSet())
    val copied = getFolder(docs, "Copies").let { getFile(it, "b.bin") }
    // Two hits, the renamed original and its copy, and each one's path from its parent folder
    // starts at root.
    val found = search(query = "b.bin").toList()
    assertEquals(2, found.size)
    assertTrue(found.all { it.mementoPathFromParentFolder().first().location == root.location })
    delete(copied)
    assertEquals(emptyList(), listFiles(getFolder(docs, "Copies")))

    val info = getStorageInfo()
    // Used size must be at least twice the file, 12,583,158 bytes, and below the total size.
    assertTrue(info.usedSize >= 2UL * bytes.size.toULong() && info.totalSize > info.usedSize)

    // bytes + 1 appends one byte, so the given source hash cannot match the uploaded data; the
    // upload must fail and leave no c.bin behind.
    assertFailsWith<SourceAndCalculatedHashesNotMatchingException> {
        uploadFile(docs, "c.bin", channelWith(bytes), bytes.size.toULong(), false, sha256Of(bytes + 1))
    }
    assertTrue(listFiles(docs).none { it.name == "c.bin" })
    assertFailsWith<NameNotUniqueException> { createFolder("Docs", root) }
    // B.BIN differs from b.bin only in case. Where names are unique, the storage must refuse it;
    // Google Drive runs pass false and skip this check.
    if (namesAreUnique) {
        assertFailsWith<AccountCommunicatorExceptions.FileItemAlreadyExistsException> {
            uploadFile(docs, "B.BIN", channelWith(bytes), bytes.size.toULong())
        }
    }
    // The root is copied onto the rejected-token controller so the listing goes through it; the
    // exception carries the token that was refused.
    val invalidToken = assertFailsWith<AccountCommunicatorExceptions.InvalidToken> {
        rejectedTokenController.listFiles(root.copy(storageController = rejectedTokenController))
    }
    assertEquals("stub-access-rejected", invalidToken.invalidToken.token)
}
