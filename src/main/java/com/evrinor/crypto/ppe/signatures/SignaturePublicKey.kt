/*
 * Holds a signature public key's bytes, serialized through UByteArraySerializer, with their length
 * checked whenever one is constructed.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.CryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.utils.serialization.UByteArraySerializer

import kotlin.UByteArray

import kotlinx.serialization.Serializable

@Serializable
data class SignaturePublicKey(@Serializable(with = UByteArraySerializer::class) override val data: UByteArray) :
    CryptoParameter() {
    init {
        // Checks the length against CRYPTO_SIGNATURE_PUBLIC_KEY_SIZE, so fromSecretKey's 32-byte
        // slice must match it.
        checkSize(data, CRYPTO_SIGNATURE_PUBLIC_KEY_SIZE)
    }

    override fun toString(): String = data.partialBase64String()
}
