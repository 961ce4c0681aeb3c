/*
 * Checks that the Google and Dropbox storage controllers turn an HTTP 429 from their API into
 * CommonServerException.ServerThrottling instead of retrying or returning data. A local Javalin
 * server answers every GET and POST with 429, and both base-url system properties are pointed at
 * it before any controller is made. Each controller comes from a Kodein factory, given a
 * StorageControllerConfiguration that names a record held by a FakeRemoteStorageProvider, and
 * getStorageInfo must then fail on each. The finally block restores the properties and stops the
 * server even when an assertion fails, so later tests see the real endpoints.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.client.components.ktorClientDI
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.model.CommonServerException
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import io.javalin.Javalin
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.factory

class CloudStorageThrottlingTest {
    /** A 429 from the storage API ends the call at once with ServerThrottling, on Google and the shared Dropbox/OneDrive path. */
    @Test
    fun tooManyRequestsBecomesServerThrottling(): Unit = runBlocking {
        // Port 0 lets the system pick a free port, which server.port() reads back; the wildcard
        // routes make every path answer 429.
        val server = Javalin.create().get("/*") { it.status(429) }.post("/*") { it.status(429) }.start("127.0.0.1", 0)
        val keys = listOf("api.googledrive.base.url", "api.dropbox.base.url")
        // Keeps each current value, or null where the property was unset, so finally can restore
        // it or clear it again.
        val previous = keys.associateWith { System.getProperty(it) }
        try {
            keys.forEach { System.setProperty(it, "http://127.0.0.1:${server.port()}") }
            val di = DI {
                ktorClientDI()
                googleRemoteStorageProviderDI()
                dropboxRemoteStorageProviderDI()
            }
            val provider = FakeRemoteStorageProvider()
            // Each record is stored under its type's name, which is the same id the configuration
            // lambda passes, so each controller finds its own record; the token expires an hour
            // after now, so it is still valid while the test runs.
            for (type in listOf(SupportedStorageProviderType.GOOGLE_GDRIVE, SupportedStorageProviderType.DROPBOX)) {
                provider.addStorageController(
                    type.name,
                    RemoteStorageProviderRecord(type, "user", AuthorizationAndRefreshToken("token", "refresh", Clock.System.now() + 1.hours))
                )
            }
            val configuration = { type: SupportedStorageProviderType -> StorageControllerConfiguration(provider, type.name) }
            // factory yields a function from configuration to controller, which is invoked at
            // once.
            val google = di.direct.factory<StorageControllerConfiguration, GoogleRemoteStorageController>()(configuration(SupportedStorageProviderType.GOOGLE_GDRIVE))
            val dropbox = di.direct.factory<StorageControllerConfiguration, DropboxRemoteStorageController>()(configuration(SupportedStorageProviderType.DROPBOX))
            assertFailsWith<CommonServerException.ServerThrottling> { google.getStorageInfo() }
            assertFailsWith<CommonServerException.ServerThrottling> { dropbox.getStorageInfo() }
        } finally {
            // A null saved value means the property did not exist before, so it is cleared rather
            // than set to an empty value.
            previous.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
            server.stop()
        }
    }
}
