/*
 * Holds a 32-byte master key for key derivation and can derive child keys of the same type from
 * it, so derivation can be chained one level after another.
 */
package com.evrinor.crypto.ppe.kdf

import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.utils.conversion.encodeToUByteArray

data class KdfKey(override val data: UByteArray) : ConfidentialCryptoParameter() {

    companion object {
        val SIZE_BYTES = 32
    }

    init {
        checkSize(data, SIZE_BYTES)
    }

    override fun toString(): String {
        return super.toString()
    }

    fun deriveNewKdfKey(id: UInt, context: String): KdfKey {
        // The derivation context is the first 8 characters of the base64 hash of the given context
        val contextHash = CryptoHash.hashUByteArray(context.encodeToUByteArray()).toBase64String().slice(0 until 8)
        // The subkey is requested at SIZE_BYTES so that its bytes can be rewrapped as a KdfKey,
        // whose init checks that size again.
        return KdfKey(KeyDerivation.deriveSubkey(id, SIZE_BYTES, contextHash, this).data)
    }
}
