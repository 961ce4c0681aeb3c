/*
 * Pairs a signature public key with its secret key; erase wipes both, and fromSecretKey rebuilds
 * the pair from the secret key's bytes alone.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.Eraseable

import kotlin.ranges.until

data class SignatureKeyPair(val publicKey: SignaturePublicKey, val secretKey: SignatureSecretKey) : Eraseable, SignatureKeyPairDataModelMarker {

    override fun erase() {
        publicKey.erase()
        secretKey.erase()
    }

    companion object {
        fun fromSecretKey(secretKey: SignatureSecretKey): SignatureKeyPair {
            // The public key is held in bytes 32 until 64 of the secret key
            val publicKeyPairData = secretKey.data.sliceArray(32 until 64)
            // sliceArray copies bytes 32 to 63, so a secret key shorter than 64 bytes throws here.
            val publicKey = SignaturePublicKey(publicKeyPairData)
            return SignatureKeyPair(publicKey, secretKey)
        }
    }
}
