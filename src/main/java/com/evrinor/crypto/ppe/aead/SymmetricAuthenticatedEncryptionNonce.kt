/*
 * Holds the nonce for XChaCha20-Poly1305 messages and checks its length when built.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.CryptoNonce
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

@Serializable
class SymmetricAuthenticatedEncryptionNonce(
    @Serializable(with = UByteArraySerializer::class)
    override val data: UByteArray
) : CryptoNonce() {
    init {
        // Every construction runs checkSize against SIZE_BYTES, libsodium's public nonce length
        // for this cipher.
        checkSize(data, SIZE_BYTES)
    }

    companion object {
        val SIZE_BYTES = crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
    }
}
