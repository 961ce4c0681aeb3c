package com.evrinor.common.client.components

import com.evrinor.common.deployment.getSelectedEnvironment
import com.evrinor.common.util.storage.EncryptedSlowKeyValueStorage
import com.evrinor.utils.storage.load
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

object AppUnlockCodeMechanism {

    // Starts locked so that blockUntilCodeIsProvided waits until provideUnlockCode releases it
    private val mutex = Mutex(true)
    // The store AppLockManagerImpl keeps codeSet in: the DI's EncryptedKeyValueStorage named
    // "appLockManagerStorage"
    private val storage by lazy {
        EncryptedSlowKeyValueStorage(
            "${getSelectedEnvironment().name}-appLockManagerStorage",
            Json
        )
    }

    private var unlockCode: String? = null
    private var codeProvided: Boolean = false

    /**
     * Whether an earlier run set a code: the typed code is then checked, else (first run) it
     * becomes the code. Read once on first access, so a later change to codeSet in storage is not
     * seen.
     */
    val codeRequired: Boolean = (storage.load<Boolean?>("codeSet") ?: false)
        .also {
            println("Code required in init")
        }

    // Shown on every start: the first run sets the code, later runs check it.
    private val shouldShowUnlockScreenFlow = MutableStateFlow(!codeProvided)

    fun shouldShowUnlockScreenFlow(): StateFlow<Boolean> {
        return shouldShowUnlockScreenFlow
    }

    suspend fun blockUntilCodeIsProvided(): String? {
        println("Code is required $codeRequired")
        // Suspends until provideUnlockCode unlocks; the mutex stays held afterwards, so a second
        // caller waits for another code.
        mutex.lock()
        val code = unlockCode
        // Cleared so each provided code is handed out only once.
        unlockCode = null
        shouldShowUnlockScreenFlow.value = false
        return code
    }

    fun provideUnlockCode(unlockCode: String) {
        println("Unlock provided")
        this.unlockCode = unlockCode
        // A second call before any waiter relocks throws, because the mutex is already unlocked.
        mutex.unlock()
    }
}
