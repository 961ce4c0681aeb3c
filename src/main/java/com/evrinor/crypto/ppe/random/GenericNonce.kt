package com.evrinor.crypto.ppe.random

import com.evrinor.crypto.ppe.utils.CryptoNonce
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Holder class for nonces with length that can't be defined a priori
 */
@Serializable
data class GenericNonce(
    @Serializable(UByteArraySerializer::class)
    override val data: UByteArray,
    val expectedSize: Int
) : CryptoNonce() {

    /**
     * Validates at construction, so a deserialized nonce whose data length differs from
     * expectedSize is rejected as well.
     */
    init {
        checkSize(
            data,
            expectedSize
        )
    }
}
