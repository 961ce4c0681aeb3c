package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.DropboxHashAlgorithmFactory
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import kotlin.test.Test

class DropboxRemoteStorageControllerTest {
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
}
