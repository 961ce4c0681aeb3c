/*
 * Handles one-time libsodium setup and stores the Json instance that the crypto utilities read
 * through cryptoJsonReference.
 */
package com.evrinor.crypto.ppe

import com.evrinor.crypto.ppe.utils.cryptoJsonReference
import com.evrinor.crypto.ppe.utils.logger
import com.evrinor.kotlin.crypto.LibsodiumInitializer
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.atomic
import kotlinx.serialization.json.Json

object CryptoInitializer {
    val isInitialized: AtomicBoolean = atomic(false)

    /**
     * The Json is replaced on every call, even a repeated one. Libsodium is initialized only while
     * the flag is false; later calls just log a warning.
     */
    suspend fun initialize(json: Json) {
        cryptoJsonReference.value = json
        if (!isInitialized.value) {
            LibsodiumInitializer.initialize()
            isInitialized.compareAndSet(expect = false, update = true)
        } else {
            logger.warn("Libsodium already initialized")
        }
    }

    fun updateJson(json: Json) {
        cryptoJsonReference.value = json
    }

}
