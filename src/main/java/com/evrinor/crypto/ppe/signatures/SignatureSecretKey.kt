/*
 * Holds a signature secret key as a confidential parameter, with its length checked against
 * CRYPTO_SIGNATURE_SECRET_KEY_SIZE.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize

import kotlin.UByteArray

data class SignatureSecretKey(override val data: UByteArray) : ConfidentialCryptoParameter() {
    init {
        checkSize(data, CRYPTO_SIGNATURE_SECRET_KEY_SIZE)
    }

    /**
     * Declaring toString stops the data class from generating one that would print the key bytes.
     */
    override fun toString(): String = super.toString()
}
