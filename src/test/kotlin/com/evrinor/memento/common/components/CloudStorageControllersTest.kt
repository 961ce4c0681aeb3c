/*
 * Checks the storage controllers for Dropbox, Google Drive and OneDrive against
 * CloudStandInsFixture, plus two provider-specific cases. One fixture in the companion serves
 * every test and is stopped once after all of them. Each provider test passes runStorageJobs its
 * hash algorithm factory and a second controller built with "stub-access-rejected". Google Drive
 * also passes namesAreUnique = false.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.client.components.KtorClientJsonConfig
import com.evrinor.memento.common.components.microsoft.MicrosoftSharedFiles
import com.evrinor.memento.common.model.DropboxHashAlgorithmFactory
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MicrosoftHashType
import com.evrinor.memento.common.model.MicrosoftStorageHashAlgorithmFactory
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterAll
import kotlin.test.Test
import kotlin.test.assertEquals

class CloudStorageControllersTest {
    companion object {
        private val standIns = CloudStandInsFixture()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }

    @Test
    fun storageJobsGoThroughTheDropboxApi() = runBlocking {
        standIns.controller<DropboxRemoteStorageController>(SupportedStorageProviderType.DROPBOX).runStorageJobs(
            DropboxHashAlgorithmFactory(),
            standIns.controller<DropboxRemoteStorageController>(SupportedStorageProviderType.DROPBOX, "stub-access-rejected")
        )
    }

    @Test
    fun storageJobsGoThroughGoogleDrive() = runBlocking {
        standIns.controller<GoogleRemoteStorageController>(SupportedStorageProviderType.GOOGLE_GDRIVE).runStorageJobs(
            GoogleStorageHashAlgorithmFactory,
            standIns.controller<GoogleRemoteStorageController>(SupportedStorageProviderType.GOOGLE_GDRIVE, "stub-access-rejected"),
            namesAreUnique = false
        )
    }

    @Test
    fun storageJobsGoThroughMicrosoftGraph() = runBlocking {
        standIns.controller<OneDriveRemoteStorageController>(SupportedStorageProviderType.MICROSOFT_ONEDRIVE).runStorageJobs(
            MicrosoftStorageHashAlgorithmFactory(MicrosoftHashType.QUICK_XOR),
            standIns.controller<OneDriveRemoteStorageController>(SupportedStorageProviderType.MICROSOFT_ONEDRIVE, "stub-access-rejected")
        )
    }

    @Test
    fun googleDriveListingReturnsEntriesBeyondTheFirstPage() = runBlocking {
        val controller = standIns.controller<GoogleRemoteStorageController>(SupportedStorageProviderType.GOOGLE_GDRIVE)
        // The folder is created fresh under the personal root, so its listing holds only the files
        // uploaded here.
        val folder = controller.createFolder("Many", controller.getPersonalRootFolder())
        val names = (1..105).map { "f$it.txt" }
        // This uploads 105 one-byte files. The assertion compares sets, so order is ignored but
        // every name must come back.
        names.forEach { controller.uploadFile(folder, it, channelWith(byteArrayOf(1)), 1u) }

        assertEquals(names.toSet(), controller.listFiles(folder).map { it.name }.toSet())
    }

    @Test
    fun oneDriveSharedListingDecodesAFileOverTwoGigabytes() {
        // Decoding uses the HTTP client's JSON configuration, so this shows the size field as
        // clients decode it.
        val json = Json(builderAction = KtorClientJsonConfig)
        // 3000000000 is above Int's maximum of 2147483647, so the size field needs a wider type to
        // decode without failing.
        val shared = json.decodeFromString<MicrosoftSharedFiles>("""{"value":[{"remoteItem":{"id":"b1","name":"big.iso","size":3000000000}}]}""")
        assertEquals(3_000_000_000uL, shared.value!!.single().remoteItem!!.size?.toULong())
    }
}
