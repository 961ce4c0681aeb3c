/*
 * Wraps a crypto_box nonce as a serializable value whose length checkSize compares with
 * crypto_box_NONCEBYTES each time one is constructed.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.CryptoNonce
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.box.crypto_box_NONCEBYTES
import kotlinx.serialization.Serializable

@Serializable
class AsymmetricAuthenticatedEncryptionNonce(override internal val data: UByteArray) : CryptoNonce() {
    init {
        checkSize(data, crypto_box_NONCEBYTES)
    }
    companion object {
        /**
         * Equals the length the init block checks.
         */
        val SIZE_BYTES = crypto_box_NONCEBYTES
    }
}
