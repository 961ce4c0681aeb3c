/*
 * Sealed, serializable base whose every subtype must expose a signature public key.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

import kotlinx.serialization.Serializable

@Serializable
sealed class Signer {
    abstract val publicKey: SignaturePublicKey
}
