// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.aead

import com.evrinor.kotlin.crypto.sizedFor
import com.evrinor.kotlin.crypto.sodium

const val crypto_aead_xchacha20poly1305_ietf_KEYBYTES = 32
const val crypto_aead_xchacha20poly1305_ietf_NPUBBYTES = 24
private const val crypto_aead_xchacha20poly1305_ietf_ABYTES = 16

/**
 * XChaCha20-Poly1305 (IETF construction). The ciphertext carries its 16-byte tag at the end.
 */
object AuthenticatedEncryptionWithAssociatedData {
    fun xChaCha20Poly1305IetfEncrypt(
        message: UByteArray,
        associatedData: UByteArray,
        nonce: UByteArray,
        key: UByteArray
    ): UByteArray {
        val ciphertext = ByteArray(message.size + crypto_aead_xchacha20poly1305_ietf_ABYTES)
        val result = sodium.crypto_aead_xchacha20poly1305_ietf_encrypt(
            ciphertext, null,
            message.asByteArray(), message.size.toLong(),
            associatedData.asByteArray(), associatedData.size.toLong(),
            null, nonce.sizedFor(crypto_aead_xchacha20poly1305_ietf_NPUBBYTES, "nonce"),
            key.sizedFor(crypto_aead_xchacha20poly1305_ietf_KEYBYTES, "key")
        )
        if (result != 0) {
            throw IllegalStateException("crypto_aead_xchacha20poly1305_ietf_encrypt failed with $result")
        }
        return ciphertext.asUByteArray()
    }

    /**
     * Throws AeadCorrupedOrTamperedDataException when the tag does not verify for this ciphertext,
     * associated data, nonce and key.
     */
    fun xChaCha20Poly1305IetfDecrypt(
        ciphertextAndTag: UByteArray,
        associatedData: UByteArray,
        nonce: UByteArray,
        key: UByteArray
    ): UByteArray {
        if (ciphertextAndTag.size < crypto_aead_xchacha20poly1305_ietf_ABYTES) {
            throw AeadCorrupedOrTamperedDataException()
        }
        val message = ByteArray(ciphertextAndTag.size - crypto_aead_xchacha20poly1305_ietf_ABYTES)
        val result = sodium.crypto_aead_xchacha20poly1305_ietf_decrypt(
            message, null, null,
            ciphertextAndTag.asByteArray(), ciphertextAndTag.size.toLong(),
            associatedData.asByteArray(), associatedData.size.toLong(),
            nonce.sizedFor(crypto_aead_xchacha20poly1305_ietf_NPUBBYTES, "nonce"),
            key.sizedFor(crypto_aead_xchacha20poly1305_ietf_KEYBYTES, "key")
        )
        if (result != 0) {
            throw AeadCorrupedOrTamperedDataException()
        }
        return message.asUByteArray()
    }
}
