/*
 * Produces fresh nonces filled by LibsodiumRandom.buf, sized for XChaCha20-Poly1305 symmetric AEAD
 * or for crypto_box, plus nonces of any requested size; each call draws new random bytes, and no
 * state is shared between calls.
 */
package com.evrinor.crypto.ppe.random

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionNonce
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionNonce
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
import com.evrinor.kotlin.crypto.box.crypto_box_NONCEBYTES
import com.evrinor.kotlin.crypto.util.LibsodiumRandom

object RandomNonce {
    fun newSymmetricAuthenticatedEncryptionNonce() = SymmetricAuthenticatedEncryptionNonce(
        LibsodiumRandom.buf(
            crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
        )
    )

    fun newAsymmetricAuthenticatedEncryptionNonce() = AsymmetricAuthenticatedEncryptionNonce(
        LibsodiumRandom.buf(
            crypto_box_NONCEBYTES
        )
    )

    /**
     * The same size is passed as expectedSize, so the size check in GenericNonce's init block
     * always passes.
     */
    fun genericNonce(size: Int) = GenericNonce(LibsodiumRandom.buf(size), size)

}
