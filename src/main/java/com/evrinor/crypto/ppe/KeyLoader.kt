package com.evrinor.crypto.ppe

import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import java.io.File
import java.io.IOException
import kotlin.io.readBytes
import kotlin.io.writeBytes

/**
 * Reads key material from disk and removes the file afterwards.
 */
class KeyLoader {
    /**
     * Loads and returns [KdfKey] and deletes this key from disk
     * Responsibility for disposing internal array and memory wiping is on the user
     */
    @Throws(IOException::class)
    fun loadSignedKeyFromFileAndDeleteFile(fileName: String, signaturePublicKey: SignaturePublicKey): KdfKey {
        val file = File(fileName)
        // A missing or unreadable file throws IOException before anything is wiped or deleted.
        val signedRootKeyBytes = file.readBytes()
        val signedRootKeyUBytes: UByteArray = signedRootKeyBytes.asUByteArray()
        val signedRootKey = SignedData<UByteArray>(signedRootKeyUBytes)

        // The signature is verified before the file is touched, so a verification failure leaves
        // the file in place.
        val rootKey: KdfKey = KdfKey(
            CryptoSignature.verifyAndReturnDataAsArray(
                signedRootKey,
                publicKey = signaturePublicKey
            )
        )

        //Wipe data
        file.writeBytes(ByteArray(rootKey.data.size) { 0})
        file.delete()
        return rootKey
    }

    /**
     * Loads and returns [KdfKey] and deletes this key from disk
     * Responsibility for disposing internal array and memory wiping is on the user
     */
    @Throws(IOException::class)
    fun loadFromFileAndDeleteFile(fileName: String): KdfKey {
        val file = File(fileName)
        val signedRootKeyBytes = file.readBytes()
        val signedRootKeyUBytes: UByteArray = signedRootKeyBytes.asUByteArray()

        // The whole file content becomes the key, with no signature check.
        val rootKey: KdfKey = KdfKey(signedRootKeyUBytes)

        //Wipe data
        file.writeBytes(ByteArray(rootKey.data.size) { 0})
        file.delete()
        return rootKey
    }
}
