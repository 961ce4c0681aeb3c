// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.kdf

import com.evrinor.kotlin.crypto.requireSodiumSuccess
import com.evrinor.kotlin.crypto.sizedFor
import com.evrinor.kotlin.crypto.sodium

private const val crypto_kdf_KEYBYTES = 32
private const val crypto_kdf_CONTEXTBYTES = 8
private const val crypto_kdf_BYTES_MIN = 16
private const val crypto_kdf_BYTES_MAX = 64

/**
 * Subkey derivation from a master key (BLAKE2b based crypto_kdf).
 */
object Kdf {
    fun keygen(): UByteArray {
        val key = ByteArray(crypto_kdf_KEYBYTES)
        sodium.crypto_kdf_keygen(key)
        return key.asUByteArray()
    }

    /**
     * The context is an 8-byte label: its UTF-8 bytes are used as is, a shorter one is padded with
     * zero bytes and only the first 8 bytes of a longer one count.
     */
    fun deriveFromKey(subkeyId: UInt, subkeyLength: Int, context: String, masterKey: UByteArray): UByteArray {
        require(subkeyLength in crypto_kdf_BYTES_MIN..crypto_kdf_BYTES_MAX) { "Invalid subkey length $subkeyLength" }
        val contextBytes = context.encodeToByteArray().copyOf(crypto_kdf_CONTEXTBYTES)
        val subkey = ByteArray(subkeyLength)
        sodium.crypto_kdf_derive_from_key(
            subkey, subkeyLength.toLong(),
            subkeyId.toLong(),
            contextBytes,
            masterKey.sizedFor(crypto_kdf_KEYBYTES, "master key")
        ).requireSodiumSuccess("crypto_kdf_derive_from_key")
        return subkey.asUByteArray()
    }
}
