package com.evrinor.crypto.ppe.aead

import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Ciphertext and tag of a symmetrically encrypted [EncryptedDataType].
 */
@Serializable
data class SymmetricEncryptedData<EncryptedDataType>(
    @Serializable(with = UByteArraySerializer::class)
    val data: UByteArray
)

/**
 * Ciphertext and tag of a crypto_box message.
 */
@Serializable
data class AsymmetricEncryptedData(
    @Serializable(with = UByteArraySerializer::class)
    val data: UByteArray
)

/**
 * Associated data for messages that authenticate nothing besides the ciphertext.
 */
@Serializable
object NoAssociatedData
