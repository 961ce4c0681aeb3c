/*
 * Drives UserFileStorageSubMachine through a MementoClientMachineFixture built without a
 * registered device. The tests send actions with process and read UserFileStorageState from
 * stateChangeFlow. Local-drive tests point a LocalDrive at a fresh temporary folder, add it,
 * usually make its root visible, and then check both the submachine's state and the files on disk.
 * The two token tests start the cloud storage and OAuth servers from stubs/servers, store a record
 * whose token is about to expire, and check what the refresh does to that record. Every wait ends
 * on the first state meeting its condition, or fails after 30 seconds.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.deployment.OAuth2ProviderUrls
import com.evrinor.memento.client.common.statemachine.MementoClientMachineFixture
import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.components.RemoteStorageProvider
import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.stubs.servers.OAuthProvidersStandIn
import com.evrinor.stubs.servers.StandInServers
import com.evrinor.stubs.servers.StubAccessTokens
import com.evrinor.stubs.servers.addCloudStorageStandIns
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.io.path.createTempDirectory
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * The storage submachine in the client machine as createStateMachine builds it: a temporary folder
 * stands in for a local drive, the stand-ins of stubs/servers for Dropbox and its OAuth provider.
 */
class UserFileStorageSubMachineTest {
    /**
     * JUnit creates a test instance per test by default, so each test gets its own empty folder.
     */
    private val drive = createTempDirectory("storage-drive").toFile()

    private fun MementoClientMachineFixture.process(action: Action) = runBlocking { machine.process(action) }

    /**
     * Maps each machine state to the storage substate and returns the first that meets the
     * condition; with { true } it returns the first state emitted after collection begins.
     */
    private fun MementoClientMachineFixture.storageStateWhen(condition: (UserFileStorageState) -> Boolean): UserFileStorageState = runBlocking {
        withTimeout(30.seconds) {
            machine.stateChangeFlow().map { UserFileStorageSubMachine.getUserFileStorageState(it) }.first(condition)
        }
    }

    // The drive is added as the welcome screen adds it, and its root shown as the browser shows it
    private fun MementoClientMachineFixture.addDriveAndShowRoot(): String {
        process(RequestLocalStorage(LocalDrive(drive.absolutePath)))
        // The storage id is known only once the state lists it, and single() requires it to be the
        // only one.
        val storageId = storageStateWhen { it.availableStorageIds.isNotEmpty() }.availableStorageIds.single()
        process(StorageProviderVisible(storageId))
        // The root counts as shown once loadedFoldersMap holds the id.
        storageStateWhen { it.loadedFoldersMap[storageId] != null }
        return storageId
    }

    /**
     * Empty until the root is loaded, so rootItem then fails on single().
     */
    private fun UserFileStorageState.rootChildren(storageId: String): List<MementoFileItem> =
        loadedFoldersMap[storageId]?.children.orEmpty().map { it.mementoFileItem }

    private fun UserFileStorageState.rootItem(storageId: String, name: String): MementoFileItem = rootChildren(storageId).single { it.name == name }

    /**
     * A type counts only if one of its completed operations succeeded; a failed operation of the
     * same type does not count.
     */
    private fun UserFileStorageState.succeeded(operationType: KClass<out RemoteStorageOperationType>): Boolean =
        operations.completedOperationsMap.values.any { operationType.isInstance(it.first) && it.second == OperationStatus.SUCCESS }

    @Test
    fun aFolderIsCreatedRenamedAndItemsCopiedMovedAndDeletedOnALocalDrive() {
        File(drive, "a.txt").writeText("a")
        File(drive, "b.txt").writeText("b")
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            val storageId = fixture.addDriveAndShowRoot()
            var state = fixture.storageStateWhen { true }
            // The loaded root is passed as the parent of the new folder.
            fixture.process(UserRequestedFolderCreation("Docs", state.loadedFoldersMap[storageId]!!.mementoFileItem as MementoFolder))
            state = fixture.storageStateWhen { state -> state.rootChildren(storageId).any { it.name == "Docs" } }
            fixture.process(UserRequestedRename(state.rootItem(storageId, "Docs"), "Papers"))
            // Waits for Papers and both files together, so a state caught in the middle of a
            // reload cannot pass.
            state = fixture.storageStateWhen { state -> state.rootChildren(storageId).map { it.name }.containsAll(listOf("Papers", "a.txt", "b.txt")) }
            val papers = state.rootItem(storageId, "Papers") as MementoFolder

            // Each transfer waits for its own success before the next step, because the next step
            // looks items up in the state that wait returned.
            fixture.process(RequestFileTransferValidation(TransferOperationType.COPY, setOf(state.rootItem(storageId, "a.txt")), papers))
            state = fixture.storageStateWhen { it.succeeded(CopyingFileOperation::class) }
            fixture.process(RequestFileTransferValidation(TransferOperationType.MOVE, setOf(state.rootItem(storageId, "b.txt")), papers))
            state = fixture.storageStateWhen { it.succeeded(MovingFileOperation::class) }
            // a.txt is still in the root after the copy; deleting it there leaves the copy in
            // Papers.
            fixture.process(UserRequestedFileDeletion(state.rootItem(storageId, "a.txt"), permanentDelete = true))
            state = fixture.storageStateWhen { it.succeeded(DeletingFileItemOperation::class) }

            assertEquals(listOf("Papers"), state.rootChildren(storageId).map { it.name })
            // On disk, Papers holds the copied a.txt and the moved b.txt, and the root holds only
            // Papers.
            assertEquals(setOf("a.txt", "b.txt"), File(drive, "Papers").list()!!.toSet())
            assertEquals(listOf("Papers"), drive.list()!!.toList())
            // Every operation, creation and rename included, ended in SUCCESS, and none is left
            // running.
            assertTrue(state.operations.completedOperationsMap.values.all { it.second == OperationStatus.SUCCESS })
            assertTrue(state.operations.runningOperationsMap.isEmpty())
        }
    }

    @Test
    fun aNameClashInTheTargetIsSolvedByRenamingTheCopy() {
        File(drive, "a.txt").writeText("copied")
        File(drive, "Docs").mkdir()
        File(drive, "Docs/a.txt").writeText("kept")
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            val storageId = fixture.addDriveAndShowRoot()
            val state = fixture.storageStateWhen { true }
            val docs = state.rootItem(storageId, "Docs") as MementoFolder
            fixture.process(RequestFileTransferValidation(TransferOperationType.COPY, setOf(state.rootItem(storageId, "a.txt")), docs))
            // The clash does not run the copy; it appears in transferProblemMap keyed by transfer
            // id, and single() requires exactly one transfer with one problem.
            val (transferId, transfer) = fixture.storageStateWhen { it.transferProblemMap.isNotEmpty() }.transferProblemMap.entries.single()
            val problem = transfer.transferProblems.single()
            fixture.process(UserSolvedSingleTransferProblem(transferId, problem.problemId, FileTransferSolution.RENAME))
            fixture.storageStateWhen { it.succeeded(CopyingFileOperation::class) }

            val copies = File(drive, "Docs").listFiles()!!.associate { it.name to it.readText() }
            // The original keeps its name and content, and the other file, whatever name the
            // rename gave it, holds the copied text.
            assertEquals(2, copies.size)
            assertEquals("kept", copies["a.txt"])
            assertEquals(listOf("copied"), (copies - "a.txt").values.toList())
        }
    }

    @Test
    fun aFolderNameAlreadyTakenFailsTheCreationWithItsProblems() {
        File(drive, "Docs").mkdir()
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            val storageId = fixture.addDriveAndShowRoot()
            val root = fixture.storageStateWhen { true }.loadedFoldersMap[storageId]!!.mementoFileItem as MementoFolder
            fixture.process(UserRequestedFolderCreation("Docs", root))
            // The creation ends as FAILURE under the same id that keys its problems in
            // renameOrCreateFolderProblemMap.
            val state = fixture.storageStateWhen { it.renameOrCreateFolderProblemMap.isNotEmpty() }
            val (operationId, problems) = state.renameOrCreateFolderProblemMap.entries.single()
            assertTrue(problems.isNotEmpty())
            assertEquals(OperationStatus.FAILURE, state.operations.completedOperationsMap[operationId]!!.second)
        }
    }

    @Test
    fun aFileGoneFromTheDriveFailsItsRename() {
        File(drive, "a.txt").writeText("a")
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            val storageId = fixture.addDriveAndShowRoot()
            val file = fixture.storageStateWhen { true }.rootItem(storageId, "a.txt")
            // The file is removed after the state listed it, so the rename targets an item the
            // drive no longer has.
            File(drive, "a.txt").delete()
            fixture.process(UserRequestedRename(file, "b.txt"))
            val state = fixture.storageStateWhen { state -> state.operations.completedOperationsMap.values.any { it.first is RenamingFileItemOperation } }
            assertEquals(OperationStatus.FAILURE, state.operations.completedOperationsMap.values.single { it.first is RenamingFileItemOperation }.second)
        }
    }

    @Test
    fun searchFindsAFileOnTheLocalDrive() {
        File(drive, "Docs").mkdir()
        File(drive, "Docs/report-2023.txt").writeText("report")
        File(drive, "notes.txt").writeText("notes")
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            fixture.process(RequestLocalStorage(LocalDrive(drive.absolutePath)))
            fixture.storageStateWhen { it.availableStorageIds.isNotEmpty() }
            fixture.process(UserRequestedSearch("report", MementoSearchFilters()))
            // The wait requires some non-empty result, then single() requires exactly one entry in
            // filteredSearchResults.
            val results = fixture.storageStateWhen { state ->
                state.filteredSearchResults.values.any { !it.searchResults.isNullOrEmpty() }
            }.filteredSearchResults.values.single().searchResults!!
            // The only match lies inside Docs, so the search covers subfolders, and notes.txt is
            // left out.
            assertEquals(listOf("report-2023.txt"), results.map { it.name })
        }
    }

    @Test
    fun anExpiringTokenIsRefreshedBeforeTheActionRuns() {
        withDropboxStandIns { fixture, remoteStorageProvider ->
            val expiring = AuthorizationAndRefreshToken(
                StubAccessTokens.issue(), refreshTokenFromStandIn(), Clock.System.now() + 1.minutes, mementoStorageId = "dropbox-1"
            )
            // The token expires in one minute, but its refresh token was really issued by the
            // OAuth server, so the refresh can succeed.
            remoteStorageProvider.addStorageController("dropbox-1", RemoteStorageProviderRecord(SupportedStorageProviderType.DROPBOX, "user@example.test", expiring))
            fixture.process(StorageProviderVisible("dropbox-1"))

            // The root is loaded by the action retried once the token was refreshed
            fixture.storageStateWhen { it.loadedFoldersMap["dropbox-1"] != null }
            val refreshed = remoteStorageProvider.getCurrentRecordForStorageController("dropbox-1").authorizationAndRefreshToken!!
            // A new token that expires more than ten minutes ahead shows the stored record was
            // replaced, not kept.
            assertNotEquals(expiring.token, refreshed.token)
            assertTrue(refreshed.expiresAt > Clock.System.now() + 10.minutes)
        }
    }

    @Test
    fun aRefreshTheProviderRefusesRemovesTheAccount() {
        withDropboxStandIns { fixture, remoteStorageProvider ->
            val expiring = AuthorizationAndRefreshToken(
                StubAccessTokens.issue(), "refresh-the-provider-never-issued", Clock.System.now() + 1.minutes, mementoStorageId = "dropbox-1"
            )
            // This refresh token was never issued, so the provider refuses it.
            remoteStorageProvider.addStorageController("dropbox-1", RemoteStorageProviderRecord(SupportedStorageProviderType.DROPBOX, "user@example.test", expiring))
            fixture.process(StorageProviderVisible("dropbox-1"))
            runBlocking {
                withTimeout(30.seconds) {
                    // The account list is read from remoteStorageProvider rather than from the
                    // state, so it is polled every 50 ms until the id is gone.
                    while ("dropbox-1" in remoteStorageProvider.listStorageIds()) delay(50)
                }
            }
            // The refused account leaves no loaded folder behind.
            assertTrue(fixture.storageStateWhen { true }.loadedFoldersMap.isEmpty())
        }
    }

    // The OAuth and Dropbox stand-ins on the ports of the TEST settings, where the provider configurations point
    private fun withDropboxStandIns(block: (MementoClientMachineFixture, RemoteStorageProvider) -> Unit) {
        val servers = StandInServers().apply {
            addCloudStorageStandIns(createTempDirectory("cloud-stand-ins").toFile())
            OAuthProvidersStandIn().register(this)
        }
        // The servers start before the fixture is built, and the finally block stops them only
        // after use has closed the fixture.
        servers.start()
        try {
            MementoClientMachineFixture(registeredDevice = false).use { fixture ->
                block(fixture, fixture.environment.di.direct.instance())
            }
        } finally {
            servers.stop()
        }
    }

    // A refresh token as the provider issues it: authorize, then exchange the code
    private fun refreshTokenFromStandIn(): String {
        val client = HttpClient.newHttpClient()
        // The default HttpClient does not follow redirects, so this URI is only echoed back in the
        // Location header and never called.
        val redirectUri = "http://127.0.0.1:1/received"
        fun encode(value: String) = URLEncoder.encode(value, Charsets.UTF_8)
        val authorize = client.send(
            HttpRequest.newBuilder(URI("${OAuth2ProviderUrls.dropboxAuthorizeUrl}?response_type=code&client_id=test&redirect_uri=${encode(redirectUri)}")).build(),
            HttpResponse.BodyHandlers.discarding()
        )
        // The code is taken as the whole query after the code= prefix.
        val code = URI(authorize.headers().firstValue("Location").get()).query.removePrefix("code=")
        // The code is exchanged, form-encoded and with the same redirect URI, as the OAuth 2.0
        // authorization_code grant requires.
        val token = client.send(
            HttpRequest.newBuilder(URI(OAuth2ProviderUrls.dropboxTokenUrl))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code=${encode(code)}&redirect_uri=${encode(redirectUri)}"))
                .build(),
            HttpResponse.BodyHandlers.ofString()
        )
        // Fails with !! if the response carries no refresh_token.
        return Json.parseToJsonElement(token.body()).jsonObject["refresh_token"]!!.jsonPrimitive.content
    }
}
