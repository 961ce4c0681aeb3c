/*
 * Decrypts a SymmetricAuthenticatedEncryptionData with XChaCha20-Poly1305 IETF and turns both the
 * plaintext and the associated data back into the caller's types. Reified type checks choose
 * between returning the raw bytes and JSON decoding through cryptoJson.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.aead.AuthenticatedEncryptionWithAssociatedData
import com.evrinor.kotlin.crypto.util.decodeFromUByteArray
import kotlinx.serialization.decodeFromString
import kotlin.reflect.typeOf

inline fun <reified EncryptedDataType: Any, reified AssociatedDataType: Any> SymmetricAuthenticatedEncryptionData<EncryptedDataType, AssociatedDataType>.decrypt(key: SymmetricAuthenticatedEncryptionKey): Pair<EncryptedDataType, AssociatedDataType> {
    // The associated data is authenticated together with the ciphertext, so it must match the
    // bytes used when encrypting.
    val decryptedByteArray: UByteArray = AuthenticatedEncryptionWithAssociatedData.xChaCha20Poly1305IetfDecrypt(
        encryptedData.data,
        associatedData.data,
        this.nonce.use(),
        key.data
    )
    val preparedData: EncryptedDataType
    val encryptedDataType = typeOf<EncryptedDataType>()
    // Only a UByteArray target gets the raw bytes; any other type is decoded as JSON from the
    // bytes' string form.
    preparedData =  if (encryptedDataType.classifier == UByteArray::class) {
        decryptedByteArray as EncryptedDataType
    } else {
        cryptoJson.decodeFromString<EncryptedDataType>(decryptedByteArray.decodeFromUByteArray())
    }

    val preparedAssociatedData: AssociatedDataType
    val associatedDataType = typeOf<AssociatedDataType>()
    // Associated data is stored unencrypted, so it is decoded the same way without any decryption
    // step.
    preparedAssociatedData =  if (associatedDataType.classifier == UByteArray::class) {
        associatedData.data as AssociatedDataType
    } else {
        cryptoJson.decodeFromString<AssociatedDataType>(associatedData.data.decodeFromUByteArray())
    }
    return Pair(preparedData, preparedAssociatedData)
}
