/*
 * Turns a KdfKey into subkeys and key pairs through Kdf.deriveFromKey, with each derivation
 * function first checking its context length and then asking for as many bytes as the target key
 * or seed needs. Symmetric keys use the derived bytes directly. Box and signature key pairs are
 * instead built from a derived seed and split into typed public and secret halves. keygen supplies
 * a fresh master key to derive from.
 */
package com.evrinor.crypto.ppe.kdf

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionSecretKey
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignatureSecretKey
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_KEYBYTES
import com.evrinor.kotlin.crypto.box.Box
import com.evrinor.kotlin.crypto.box.crypto_box_SEEDBYTES
import com.evrinor.kotlin.crypto.kdf.Kdf
import com.evrinor.kotlin.crypto.signature.Signature
import com.evrinor.utils.conversion.encodeToUByteArray

object KeyDerivation {

    /**
     * A context of the wrong length only prints a message here, and the derivation still goes
     * ahead with it.
     */
    private fun checkContextLength(context: String) {
        if (context.encodeToUByteArray().size != 8) {
            println("Context not equal to 8 bytes")
        }
    }

    fun keygen(): KdfKey {
        return KdfKey(Kdf.keygen())
    }

    fun deriveSubkey(subkeyId: UInt, subkeyLength: Int, context: String, masterKey: KdfKey): CryptoKey {
        checkContextLength(context)
        // subkeyLength serves both as the number of bytes to derive and as CryptoKey's expected
        // size, so the two always agree.
        return CryptoKey(Kdf.deriveFromKey(subkeyId, subkeyLength, context, masterKey.data), subkeyLength)
    }

    fun deriveSymmetricAuthenticatedEncryptionKey(subkeyId: UInt, context: String, masterKey: KdfKey): SymmetricAuthenticatedEncryptionKey {
        checkContextLength(context)
        return SymmetricAuthenticatedEncryptionKey(Kdf.deriveFromKey(subkeyId, crypto_aead_xchacha20poly1305_ietf_KEYBYTES, context, masterKey.data))
    }

    fun deriveAsymmetricAuthenticatedEncryptionSecretKeyPair(subkeyId: UInt, context: String, masterKey: KdfKey): AsymmetricAuthenticatedEncryptionKeyPair {
        checkContextLength(context)
        // Only the seed comes from the master key, and Box.seedKeypair builds both halves of the
        // pair from it.
        val seed = Kdf.deriveFromKey(subkeyId, crypto_box_SEEDBYTES, context, masterKey.data)
        val keypair = Box.seedKeypair(seed)
        val key = AsymmetricAuthenticatedEncryptionPublicKey(keypair.publicKey)
        val secret = AsymmetricAuthenticatedEncryptionSecretKey(keypair.secretKey)
        return AsymmetricAuthenticatedEncryptionKeyPair(key, secret)
    }

    fun deriveSignatureKeypair(subkeyId: UInt, context: String, masterKey: KdfKey): SignatureKeyPair {
        checkContextLength(context)
        val seed = Kdf.deriveFromKey(subkeyId, 32, context, masterKey.data)
        val keyPair = Signature.seedKeypair(seed)
        val key = SignaturePublicKey(keyPair.publicKey)
        val secret = SignatureSecretKey(keyPair.secretKey)
        return SignatureKeyPair(key, secret)
    }
}
