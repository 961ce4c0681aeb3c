/*
 * Drives LocalStorageController end to end on a temporary folder registered as a LocalDrive with
 * LocalStorageProviderImpl: upload, download, rename, copy, move, search, trash and permanent
 * delete, then hash and name refusals, clash detection for a merging copy and a refused move into
 * a subfolder. JUnit builds a new instance for each test, so every test gets its own drive and
 * home folders. setUp initializes crypto and strings and points user.home at the temp home so the
 * trash stays there; tearDown restores it and deletes both folders. Uploads read their bytes from
 * an OkioTransferChannel that already holds every byte, and they may carry an expected hash.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.client.components.FakeEncryptorPersistor
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.memento.common.components.file_validation.FilesWithSameName
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.localization.initializeMementoStrings
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.GoogleHashAlgorithm
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.util.OkioTransferChannel
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.kodein.di.DI

/**
 * The local storage job through the controller the local storage provider builds for a drive,
 * against a temporary folder standing in for the drive.
 */
class LocalStorageControllerTest {
    private val drive = createTempDirectory("local-drive").toFile()
    private val home = createTempDirectory("home").toFile()
    /**
     * Read at construction, before setUp replaces it, so tearDown can put the real home back.
     */
    private val realHome = System.getProperty("user.home")
    private val provider = LocalStorageProviderImpl(FakeEncryptorPersistor(), DI {})
    /**
     * The returned id is the key that getStorageController and getStorageState look up later.
     */
    private val storageId = provider.addStorageController(LocalDrive(drive.absolutePath))
    private val controller = provider.getStorageController(storageId) as LocalStorageController

    @BeforeTest
    fun setUp() {
        // setUp is not a coroutine, so the suspend initializer is run with runBlocking.
        runBlocking { CryptoInitializer.initialize(Json { ignoreUnknownKeys = true }) }
        initializeMementoStrings()
        // The trash fallback writes below the user's home.
        System.setProperty("user.home", home.absolutePath)
    }

    @AfterTest
    fun tearDown() {
        System.setProperty("user.home", realHome)
        drive.deleteRecursively()
        home.deleteRecursively()
    }

    /**
     * The channel is filled before the upload starts, so the upload reads a source that is already
     * complete.
     */
    private fun channelWith(bytes: ByteArray) = OkioTransferChannel().apply { runBlocking { writeData(bytes) } }

    /**
     * Digests the bytes with GoogleHashAlgorithm and pairs the result with
     * GoogleStorageHashAlgorithmFactory, forming the expected hash that an upload checks its
     * written data against.
     */
    private fun sha256Of(bytes: ByteArray) = FileHashAndAlgorithm(
        MementoFileHash(GoogleHashAlgorithm().apply { update(bytes.asUByteArray()) }.finalize()), GoogleStorageHashAlgorithmFactory
    )

    @Test
    fun localStorageJob() = runBlocking<Unit> {
        val root = controller.getPersonalRootFolder()
        // On a local drive the root folder is named by the drive's absolute path.
        assertEquals(drive.absolutePath, root.name)
        val docs = root.createFolder("docs")
        val content = "memento local storage".encodeToByteArray()

        val uploaded = docs.uploadFile("a.txt", channelWith(content), content.size.toULong(), false, sha256Of(content)) {}
        assertEquals(listOf("a.txt"), docs.listFileItems().map { it.name })
        // Reading the file straight from disk shows that the upload wrote to drive/docs/a.txt and
        // did not keep the data only in the controller.
        assertContentEquals(content, File(drive, "docs/a.txt").readBytes())

        // Reads exactly content.size bytes back from the download source.
        val downloaded = uploaded.startDownloadAndGetSource().blockingReadByteArray(content.size.toULong())
        assertContentEquals(content, downloaded)

        // rename returns a general file item, so the result is cast back to MementoFile before
        // copying.
        val renamed = uploaded.rename("b.txt") as MementoFile
        // The copy into root keeps the name b.txt; the move then places it in other as c.txt.
        // Afterwards root holds only the two folders, and docs still holds the original b.txt.
        val copy = renamed.copy(root) {}
        val other = root.createFolder("other")
        val moved = copy.move(other, "c.txt")
        assertEquals(setOf("docs", "other"), root.listFileItems().map { it.name }.toSet())
        assertEquals(listOf("c.txt"), other.listFileItems().map { it.name })
        assertContentEquals(content, File(drive, "other/c.txt").readBytes())
        assertEquals(listOf("b.txt"), docs.listFileItems().map { it.name })

        // "B.T" finds b.txt, so the search ignores case and matches part of a name; c.txt does not
        // contain it and is left out.
        assertEquals(listOf("b.txt"), controller.search(null, "B.T").toList().map { it.name })

        // A non-permanent delete moves the file to the XDG trash under the redirected home, where
        // its stored name starts with c.txt- instead of being exactly c.txt.
        moved.delete(permanentDelete = false)
        assertTrue(other.listFileItems().isEmpty())
        assertEquals(1, File(home, ".local/share/Trash/files").listFiles()!!.count { it.name.startsWith("c.txt-") })
        // A permanent delete of a folder removes it and its contents from disk, with nothing
        // placed in the trash.
        docs.delete(permanentDelete = true)
        assertFalse(File(drive, "docs").exists())

        val info = controller.getStorageInfo()
        assertFalse(info.isRemote)
        // The test expects a non-zero total size, and a used size no larger than that total.
        assertTrue(info.totalSize > 0u && info.usedSize <= info.totalSize)
        assertEquals(storageId, provider.getStorageState(storageId).storageId)
    }

    @Test
    fun wrongHashAndNameClashesAreRefused() = runBlocking<Unit> {
        val root = controller.getPersonalRootFolder()
        val content = "data".encodeToByteArray()
        // The expected hash here belongs to other bytes, so the upload must fail, and the check
        // below shows no partial file is left behind.
        assertFailsWith<SourceAndCalculatedHashesNotMatchingException> {
            root.uploadFile("x.bin", channelWith(content), content.size.toULong(), false, sha256Of("other".encodeToByteArray())) {}
        }
        assertFalse(File(drive, "x.bin").exists())

        // With no expected hash, the same upload succeeds.
        root.uploadFile("x.bin", channelWith(content), content.size.toULong(), false, null) {}
        // A second upload under a name that already exists is refused; it does not overwrite the
        // first file.
        assertFailsWith<FileAlreadyExistsException> {
            root.uploadFile("x.bin", channelWith(content), content.size.toULong(), false, null) {}
        }
        root.createFolder("docs")
        // Creating the folder a second time throws NameNotUniqueException, which carries the
        // clashing name.
        val clash = assertFailsWith<NameNotUniqueException> { root.createFolder("docs") }
        assertEquals("docs", clash.name)
        // Renaming a file to the name of an existing folder is refused as well, so files and
        // folders in one folder share a single set of names.
        assertFailsWith<NameNotUniqueException> { (root.getFile("x.bin")).rename("docs") }
    }

    @Test
    fun transferCheckFindsAClashInsideAFolderThatWouldBeMerged() = runBlocking<Unit> {
        val root = controller.getPersonalRootFolder()
        val source = root.createFolder("source")
        val sourceDocs = source.createFolder("docs")
        val target = root.createFolder("target")
        val targetDocs = target.createFolder("docs")
        // a.txt exists in both docs folders, while b.txt exists only in the source.
        for (folder in listOf(sourceDocs, targetDocs)) {
            folder.uploadFile("a.txt", channelWith(byteArrayOf(1)), 1u, false, null) {}
        }
        sourceDocs.uploadFile("b.txt", channelWith(byteArrayOf(2)), 1u, false, null) {}

        // Copying source/docs into target would merge it with target/docs. Only a.txt exists on
        // both sides, so exactly one FilesWithSameName problem is expected.
        val problems = controller.checkIfTransferIsPossible(setOf<MementoFolder>(sourceDocs), target, isCopy = true)

        val clash = problems.single() as FilesWithSameName
        assertEquals("a.txt", clash.source.name)
        // On a local drive, the file id of the existing target is its absolute path.
        assertEquals(File(drive, "target/docs/a.txt").absolutePath, clash.target!!.location.provideFileId())
    }

    @Test
    fun movingAFolderIntoItsOwnSubfolderFailsAndKeepsItsContent() = runBlocking<Unit> {
        // The folders are made directly on disk, not through the controller, so the listing below
        // must pick up entries the controller did not create.
        File(drive, "A/B").mkdirs()
        File(drive, "A/B/f.txt").writeText("kept")
        val a = controller.getPersonalRootFolder().listFileItems().single() as MementoFolder
        val b = a.listFileItems().single() as MementoFolder

        // Moving A into its own child B must fail; the assertion below checks that the failed
        // attempt did not damage the file inside.
        assertFails { a.move(b) }

        assertEquals("kept", File(drive, "A/B/f.txt").readText())
    }
}
