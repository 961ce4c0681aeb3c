package com.evrinor.common.client.components

import com.evrinor.common.deployment.getSelectedEnvironment
import com.evrinor.utils.storage.SlowKeyValueStorage
import com.evrinor.utils.storage.load
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json

object AppUnlockCodeMechanism {

    // Starts locked so that blockUntilCodeIsProvided waits until provideUnlockCode releases it
    private val mutex = Mutex(true)
    private val storage by lazy {
        SlowKeyValueStorage(
            "commonKeyValueStorage-${getSelectedEnvironment().name}",
            Json
        )
    }

    private var unlockCode: String? = null
    private var codeProvided: Boolean = false

    /**
     * Read once on first access, so a later change to codeSet in storage is not seen.
     */
    private val codeRequired: Boolean = (storage.load<Boolean?>("codeSet") ?: false)
        .also {
            println("Code required in init")
        }

    private val shouldShowUnlockScreenFlow = MutableStateFlow(codeRequired && !codeProvided)

    fun shouldShowUnlockScreenFlow(): StateFlow<Boolean> {
        return shouldShowUnlockScreenFlow
    }

    suspend fun blockUntilCodeIsProvided(): String? {
        println("Code is required $codeRequired")
        if (!codeRequired) {
            return unlockCode
        }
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
