/*
 * Holds a crypto_box secret key as a ConfidentialCryptoParameter, not marked @Serializable unlike
 * the nonce and public key, with its length checked against crypto_box_SECRETKEYBYTES.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.box.crypto_box_SECRETKEYBYTES

data class AsymmetricAuthenticatedEncryptionSecretKey(override val data: UByteArray) : ConfidentialCryptoParameter() {
    init {
        checkSize(data, SIZE_BYTES)
    }

    companion object {
        val SIZE_BYTES = crypto_box_SECRETKEYBYTES
    }
}
