/*
 * Pairs a ciphertext with the nonce needed to open it, serializable as one value.
 */
package com.evrinor.crypto.ppe.aead

import kotlinx.serialization.Serializable

@Serializable
data class AsymmetricAuthenticatedEncryptedData(
    val encryptedData: AsymmetricEncryptedData,
    val nonce: AsymmetricAuthenticatedEncryptionNonce
)
