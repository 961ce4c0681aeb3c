/*
 * Encrypts and decrypts bytes, strings and JSON-serializable values between two key pairs with the
 * Box calls, pairing each ciphertext with a freshly drawn random nonce. The serializable and
 * string methods are thin layers: values become JSON through cryptoJson, strings become a
 * UByteArray, and everything ends in encrypt, with the reverse chain running back from decrypt.
 * The object keeps no state. Callers hold the keys and the returned
 * AsymmetricAuthenticatedEncryptedData, which must travel whole because decrypt takes its nonce
 * from it.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.box.Box
import com.evrinor.kotlin.crypto.box.crypto_box_NONCEBYTES
import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.kotlin.crypto.util.decodeFromUByteArray
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Authenticated asymmetric encryption. Use in cases where sender and receiver don't already have a shared secret.
 *
 */
object AsymmetricAuthenticatedEncryption {
    /**
     * Each call draws a new key pair from Box.keypair and wraps the two halves in their typed key
     * classes, so the raw arrays cannot be passed where another key kind is expected.
     */
    fun generateKeyPair(): AsymmetricAuthenticatedEncryptionKeyPair {
        val libsodiumKeypair = Box.keypair()
        return AsymmetricAuthenticatedEncryptionKeyPair(
            AsymmetricAuthenticatedEncryptionPublicKey(libsodiumKeypair.publicKey),
            AsymmetricAuthenticatedEncryptionSecretKey(libsodiumKeypair.secretKey)
        )
    }

    /**
     * Inline and reified so cryptoJson.encodeToString can resolve the serializer for DataType at
     * the call site; DataType must be serializable by cryptoJson.
     */
    inline fun <reified DataType> encryptSerializable(
        data: DataType,
        recipientPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        sendersSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): AsymmetricAuthenticatedEncryptedData {
        val string = cryptoJson.encodeToString(data)
        return encryptString(string, recipientPublicKey, sendersSecretKey)
    }

    fun encryptString(
        data: String,
        recipientPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        sendersSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): AsymmetricAuthenticatedEncryptedData {
        return encrypt(data.encodeToUByteArray(), recipientPublicKey, sendersSecretKey)
    }

    /**
     * Takes the sender's secret key and the recipient's public key; decrypt needs the opposite
     * halves, the sender's public key and the recipient's secret key.
     */
    fun encrypt(
        data: UByteArray,
        recipientPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        sendersSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): AsymmetricAuthenticatedEncryptedData {

        // A new random nonce per call makes two encryptions of the same data give different
        // ciphertexts; the nonce is returned beside the ciphertext rather than kept here.
        val nonce = AsymmetricAuthenticatedEncryptionNonce(LibsodiumRandom.buf(crypto_box_NONCEBYTES))
        return AsymmetricAuthenticatedEncryptedData(
            AsymmetricEncryptedData(
                Box.easy(
                    message = data.toUByteArray(),
                    nonce = nonce.data,
                    publicKey = recipientPublicKey.data,
                    secretKey = sendersSecretKey.data
                )
            ),
            nonce
        )
    }

    /**
     * EncryptedType must match the type given to encryptSerializable, because the decrypted JSON
     * is decoded straight into it.
     */
    inline fun <reified EncryptedType> decryptToSerializable(
        encryptedData: AsymmetricAuthenticatedEncryptedData,
        sendersPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        recipientsSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): EncryptedType {
        val string =
            decryptToString(
                encryptedData,
                sendersPublicKey,
                recipientsSecretKey
            )
        return cryptoJson.decodeFromString(string)
    }

    fun decryptToString(
        encryptedData: AsymmetricAuthenticatedEncryptedData,
        sendersPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        recipientsSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): String {
        return decrypt(encryptedData, sendersPublicKey, recipientsSecretKey).decodeFromUByteArray()
    }

    fun decrypt(
        encryptedData: AsymmetricAuthenticatedEncryptedData,
        sendersPublicKey: AsymmetricAuthenticatedEncryptionPublicKey,
        recipientsSecretKey: AsymmetricAuthenticatedEncryptionSecretKey
    ): UByteArray {

        // The ciphertext and nonce are both read from the same encryptedData, so they must stay
        // together as encrypt returned them.
        val decryptedByteArray = Box.openEasy(
            encryptedData.encryptedData.data,
            encryptedData.nonce.data,
            sendersPublicKey.data,
            recipientsSecretKey.data

        )
        return decryptedByteArray
    }
}
