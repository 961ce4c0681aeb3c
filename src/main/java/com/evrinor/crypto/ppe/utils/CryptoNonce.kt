package com.evrinor.crypto.ppe.utils

import com.evrinor.utils.conversion.toBase64String
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.atomic
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Container class for nonces that are meant to be used for cryptographic operations.
 * Since CryptoNonce must never be reused [use]} function marks it as used and throws RuntimeException in case of reuse
 */
@Serializable
abstract class CryptoNonce {
    /**
     * The flag is excluded from serialization, so a deserialized nonce always starts out unused.
     */
    @Transient
    val used : AtomicBoolean = atomic(false)
    internal abstract val data : UByteArray

    fun use() : UByteArray {
        // compareAndSet succeeds only for the first caller, so exactly one use() returns the data,
        // even across threads; every later call throws.
        val wasUsed = used.compareAndSet(false, true)
        if (wasUsed) {
            return data
        } else {
            throw RuntimeException("Nonce reuse detected!")
        }
    }

    fun toBase64String(): String {
        return data.toBase64String()
    }


    /**
     * Equality and hash depend only on the bytes, so a used and an unused nonce with the same
     * content compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is CryptoNonce && data.contentEquals(other.data)
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }
}
