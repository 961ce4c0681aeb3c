/*
 * Holds the matching public and secret halves that generateKeyPair returns.
 */
package com.evrinor.crypto.ppe.aead

data class AsymmetricAuthenticatedEncryptionKeyPair(
    val publicKey: AsymmetricAuthenticatedEncryptionPublicKey,
    val secretKey: AsymmetricAuthenticatedEncryptionSecretKey
)
