package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import kotlin.test.Test

class GoogleRemoteStorageControllerTest {
    companion object {
        private val standIns = CloudStandInsFixture()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }

    @Test
    fun storageJobsGoThroughGoogleDrive() = runBlocking {
        standIns.controller<GoogleRemoteStorageController>(SupportedStorageProviderType.GOOGLE_GDRIVE).runStorageJobs(
            GoogleStorageHashAlgorithmFactory,
            standIns.controller<GoogleRemoteStorageController>(SupportedStorageProviderType.GOOGLE_GDRIVE, "stub-access-rejected"),
            namesAreUnique = false
        )
    }
}
