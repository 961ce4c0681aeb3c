package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.MicrosoftHashType
import com.evrinor.memento.common.model.MicrosoftStorageHashAlgorithmFactory
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import kotlin.test.Test

class OneDriveRemoteStorageControllerTest {
    companion object {
        private val standIns = CloudStandInsFixture()

        @JvmStatic
        @AfterAll
        fun stop() = standIns.stop()
    }

    @Test
    fun storageJobsGoThroughMicrosoftGraph() = runBlocking {
        standIns.controller<OneDriveRemoteStorageController>(SupportedStorageProviderType.MICROSOFT_ONEDRIVE).runStorageJobs(
            MicrosoftStorageHashAlgorithmFactory(MicrosoftHashType.QUICK_XOR),
            standIns.controller<OneDriveRemoteStorageController>(SupportedStorageProviderType.MICROSOFT_ONEDRIVE, "stub-access-rejected")
        )
    }
}
