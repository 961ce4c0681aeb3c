// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.hash

import com.evrinor.kotlin.crypto.Hash256State
import com.evrinor.kotlin.crypto.requireSodiumSuccess
import com.evrinor.kotlin.crypto.sodium

const val crypto_hash_sha256_BYTES = 32

/**
 * SHA-256, in one call or incrementally through a Hash256State.
 */
object Hash {
    fun sha256(message: UByteArray): UByteArray {
        val hash = ByteArray(crypto_hash_sha256_BYTES)
        sodium.crypto_hash_sha256(hash, message.asByteArray(), message.size.toLong())
            .requireSodiumSuccess("crypto_hash_sha256")
        return hash.asUByteArray()
    }

    fun sha256Init(): Hash256State {
        val state = Hash256State()
        sodium.crypto_hash_sha256_init(state.memory).requireSodiumSuccess("crypto_hash_sha256_init")
        return state
    }

    fun sha256Update(state: Hash256State, message: UByteArray) {
        sodium.crypto_hash_sha256_update(state.memory, message.asByteArray(), message.size.toLong())
            .requireSodiumSuccess("crypto_hash_sha256_update")
    }

    /**
     * libsodium wipes the state here, so it must not be updated afterwards.
     */
    fun sha256Final(state: Hash256State): UByteArray {
        val hash = ByteArray(crypto_hash_sha256_BYTES)
        sodium.crypto_hash_sha256_final(state.memory, hash).requireSodiumSuccess("crypto_hash_sha256_final")
        return hash.asUByteArray()
    }
}
