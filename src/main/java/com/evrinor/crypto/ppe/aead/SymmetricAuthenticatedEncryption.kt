/*
 * Encrypts and decrypts typed payloads with libsodium's XChaCha20-Poly1305, keeping ciphertext,
 * associated data and nonce together in one SymmetricAuthenticatedEncryptionData. encrypt turns
 * both values into bytes and passes them to encryptUByteArrays, which draws the nonce;
 * decryptToUByteArray reverses only the cipher step and leaves decoding to the caller.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.random.newNonce
import com.evrinor.crypto.ppe.utils.AssociatedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.aead.AuthenticatedEncryptionWithAssociatedData
import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_KEYBYTES
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.serialization.serializer

/**
 * Authenticated symmetric encryption (XChaCha20-Poly1305) with a fresh random nonce per message.
 * A UByteArray payload or associated data is used as raw bytes; any other type is encoded as
 * cryptoJson text, which is what [decrypt] reads back.
 */
object SymmetricAuthenticatedEncryption {

    fun keygen(): SymmetricAuthenticatedEncryptionKey {
        // The key is random bytes of exactly the length libsodium requires for this cipher.
        return SymmetricAuthenticatedEncryptionKey(LibsodiumRandom.buf(crypto_aead_xchacha20poly1305_ietf_KEYBYTES))
    }

    inline fun <reified EncryptedDataType, reified AssociatedDataType> encrypt(
        data: EncryptedDataType,
        associatedData: AssociatedDataType,
        key: SymmetricAuthenticatedEncryptionKey
    ): SymmetricAuthenticatedEncryptionData<EncryptedDataType, AssociatedDataType> {
        return encryptUByteArrays(toUByteArray(data), toUByteArray(associatedData), key)
    }

    /**
     * The two type parameters only tag the result; nothing checks that the bytes really encode
     * those types, so later decoding relies on the caller's choice.
     */
    fun <EncryptedDataType, AssociatedDataType> encryptUByteArrays(
        data: UByteArray,
        associatedData: UByteArray,
        key: SymmetricAuthenticatedEncryptionKey
    ): SymmetricAuthenticatedEncryptionData<EncryptedDataType, AssociatedDataType> {
        // A fresh nonce per call matters: encrypting two messages under one key and the same nonce
        // would break this cipher's confidentiality.
        val nonce = SymmetricAuthenticatedEncryptionNonce.newNonce()
        // The associated data is stored in clear next to the ciphertext; it is authenticated, not
        // hidden, and decryption is handed these same bytes.
        return SymmetricAuthenticatedEncryptionData(
            SymmetricEncryptedData(
                AuthenticatedEncryptionWithAssociatedData.xChaCha20Poly1305IetfEncrypt(
                    data,
                    associatedData,
                    nonce.data,
                    key.data
                )
            ),
            AssociatedData(associatedData),
            nonce
        )
    }

    inline fun <reified EncryptedDataType : Any, reified AssociatedDataType : Any> decrypt(
        data: SymmetricAuthenticatedEncryptionData<EncryptedDataType, AssociatedDataType>,
        key: SymmetricAuthenticatedEncryptionKey
    ): Pair<EncryptedDataType, AssociatedDataType> {
        return data.decrypt(key)
    }

    /**
     * Returns the plaintext bytes as they are, whatever the payload type was.
     */
    fun <AssociatedDataType> decryptToUByteArray(
        data: SymmetricAuthenticatedEncryptionData<*, AssociatedDataType>,
        key: SymmetricAuthenticatedEncryptionKey
    ): Pair<UByteArray, AssociatedData<AssociatedDataType>> {
        // Decryption needs the same key, nonce and associated data bytes that encryption used; any
        // change makes the Poly1305 tag check fail.
        return Pair(
            AuthenticatedEncryptionWithAssociatedData.xChaCha20Poly1305IetfDecrypt(
                data.encryptedData.data,
                data.associatedData.data,
                data.nonce.use(),
                key.data
            ),
            data.associatedData
        )
    }

    /**
     * PublishedApi lets the public inline encrypt call this internal helper from code inlined
     * outside the module.
     */
    @PublishedApi
    internal inline fun <reified Type> toUByteArray(value: Type): UByteArray {
        // The check runs on the value at runtime, so raw bytes skip JSON encoding.
        return if (value is UByteArray) {
            value
        } else {
            // Any other value goes through cryptoJson: the string abc becomes the JSON text "abc",
            // five characters including its quotes.
            cryptoJson.encodeToString(serializer<Type>(), value).encodeToUByteArray()
        }
    }
}
