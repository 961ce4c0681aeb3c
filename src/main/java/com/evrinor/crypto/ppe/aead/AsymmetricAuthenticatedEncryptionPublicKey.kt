/*
 * Holds a crypto_box public key as a serializable data class whose length is validated by
 * checkSize on construction.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.CryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.box.crypto_box_PUBLICKEYBYTES
import kotlinx.serialization.Serializable

@Serializable
data class AsymmetricAuthenticatedEncryptionPublicKey(override val data: UByteArray) : CryptoParameter() {
    init {
        // SIZE_BYTES here is crypto_box_PUBLICKEYBYTES, set in the companion.
        checkSize(data, SIZE_BYTES)
    }

    companion object {
        val SIZE_BYTES = crypto_box_PUBLICKEYBYTES
    }
}
