/*
 * Wraps a fixed-length XChaCha20-Poly1305 key as a confidential parameter, rejects other lengths
 * at construction, and offers random generation through SymmetricAuthenticatedEncryption.keygen.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_KEYBYTES

data class SymmetricAuthenticatedEncryptionKey(override val data: UByteArray) : ConfidentialCryptoParameter(), SymmetricAuthenticatedEncryptionKeyDataModelMarker {

    init {
        // Runs on every construction, including copy(), so no key of another length can be built.
        checkSize(data, SIZE_BYTES)
    }

    companion object {
        val SIZE_BYTES = crypto_aead_xchacha20poly1305_ietf_KEYBYTES
        fun randomKey(): SymmetricAuthenticatedEncryptionKey {
            return SymmetricAuthenticatedEncryption.keygen()
        }
    }

    // Uses the parent's representation instead of the generated data class one
    override fun toString(): String {
        return super.toString()
    }
}
