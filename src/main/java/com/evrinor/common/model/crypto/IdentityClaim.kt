/*
 * Identity chains are bounded to this type, and each claim exposes its signature public key.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey

interface IdentityClaim {
    val publicKey: SignaturePublicKey
}
