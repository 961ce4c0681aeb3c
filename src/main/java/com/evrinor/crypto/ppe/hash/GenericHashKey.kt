/*
 * Wraps a BLAKE2b key whose size is checked at construction; randomKey delegates to CryptoHash's
 * key generator.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_KEYBYTES

data class GenericHashKey (override val data: UByteArray): ConfidentialCryptoParameter() {
    init {
        checkSize(data, crypto_generichash_blake2b_KEYBYTES)
    }

    companion object {
        fun randomKey(): GenericHashKey {
            return CryptoHash.genericHashKeygen()
        }
    }

    /**
     * Declaring this stops the data class from generating a toString that would print the key
     * bytes.
     */
    override fun toString(): String {
        return super.toString()
    }
}
