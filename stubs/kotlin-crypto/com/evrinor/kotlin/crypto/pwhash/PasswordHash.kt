// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.pwhash

import com.evrinor.kotlin.crypto.sizedFor
import com.evrinor.kotlin.crypto.sodium

const val crypto_pwhash_ALG_DEFAULT = 2
private const val crypto_pwhash_SALTBYTES = 16
private const val crypto_pwhash_STRBYTES = 128

/**
 * Argon2 password hashing: a raw hash from an explicit salt, or a self-describing string that
 * holds its own salt and limits.
 */
object PasswordHash {
    fun pwhash(
        length: Int,
        passwordString: String,
        salt: UByteArray,
        opsLimit: ULong,
        memLimit: Int,
        algorithm: Int
    ): UByteArray {
        val password = passwordString.encodeToByteArray()
        val hash = ByteArray(length)
        val result = sodium.crypto_pwhash(
            hash, length.toLong(),
            password, password.size.toLong(),
            salt.sizedFor(crypto_pwhash_SALTBYTES, "salt"),
            opsLimit.toLong(), memLimit.toLong(), algorithm
        )
        // libsodium fails on out-of-range parameters or when the memory cannot be allocated.
        if (result != 0) {
            throw IllegalStateException("crypto_pwhash failed with $result")
        }
        return hash.asUByteArray()
    }

    fun str(password: String, opsLimit: ULong, memLimit: Int): String {
        val passwordBytes = password.encodeToByteArray()
        val output = ByteArray(crypto_pwhash_STRBYTES)
        val result = sodium.crypto_pwhash_str(output, passwordBytes, passwordBytes.size.toLong(), opsLimit.toLong(), memLimit.toLong())
        if (result != 0) {
            throw IllegalStateException("crypto_pwhash_str failed with $result")
        }
        // The output is a NUL-terminated ASCII string inside the fixed-size buffer.
        val end = output.indexOf(0).let { if (it < 0) output.size else it }
        return output.decodeToString(0, end)
    }

    fun strVerify(hash: String, password: String): Boolean {
        val hashBytes = hash.encodeToByteArray()
        // A valid hash string always fits the buffer together with its terminating NUL.
        if (hashBytes.size >= crypto_pwhash_STRBYTES) {
            return false
        }
        val passwordBytes = password.encodeToByteArray()
        return sodium.crypto_pwhash_str_verify(
            hashBytes.copyOf(crypto_pwhash_STRBYTES), passwordBytes, passwordBytes.size.toLong()
        ) == 0
    }
}
