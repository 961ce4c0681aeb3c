/*
 * Checks how the app lock handles codes across simulated program starts. Each start builds a new
 * DI container over the same two in-memory stores, so whatever one start saved is visible to the
 * next one.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.FakeEncryptedInMemoryKeyValueStorage
import com.evrinor.utils.storage.InMemoryKeyValueStorage
import com.evrinor.utils.storage.KeyValueStorage
import com.evrinor.utils.storage.load
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class AppLockManagerImplTest {
    private val plainStorage = InMemoryKeyValueStorage(Json)
    private val encryptedStorage = FakeEncryptedInMemoryKeyValueStorage(Json)

    @BeforeTest
    fun initialize() = runBlocking { CryptoInitializer.initialize(Json) }

    // One program start: the AppLockManager as appLockManager(code) binds it, over in-memory stores
    private fun start(code: String?): AppLockManager = DI {
        bind<KeyValueStorage> { singleton { plainStorage } }
        // The factory ignores its String argument and returns the single encrypted store, so every
        // named store request shares it.
        bind<EncryptedKeyValueStorage> { factory { _: String -> encryptedStorage } }
        appLockManager(code)
    }.direct.instance()

    @Test
    fun firstRunSetsTheCodeLaterRunsCheckIt() {
        val firstRun = start("4711")
        assertEquals(true, encryptedStorage.load<Boolean?>(AppLockManager.CODE_SET))
        // With a code, the key comes from the code and is never stored
        assertNull(encryptedStorage.loadString(AppLockManager.SAFER_KEY_KEY))

        // A second start with the same code derives the same in-memory key bytes, compared by
        // content.
        assertContentEquals(firstRun.inMemoryKey.data, start("4711").inMemoryKey.data)

        val wrongCode = assertFailsWith<RuntimeException> { start("0000") }
        assertEquals("Invalid user code", wrongCode.message)
        // Once a code has been set, a start without any code fails too.
        assertFailsWith<RuntimeException> { start(null) }
    }
}
