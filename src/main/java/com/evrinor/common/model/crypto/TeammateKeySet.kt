/*
 * Packs a universal key set and its server identity chain into one encrypted blob and restores it.
 * serialize writes a version number, then the key set bytes and the chain's JSON, each behind a
 * length prefix. It encrypts the whole under a newly generated symmetric key and returns that key
 * alongside the ciphertext. deserialize needs the same key: it decrypts, checks the version,
 * splits the rest by the length prefixes and rebuilds both parts. Equality and hashing depend only
 * on the two stored parts.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.utils.getCryptoJson
import com.evrinor.kotlin.bignum.integer.util.toBigEndianUByteArray
import com.evrinor.utils.conversion.decodeFromUByteArray
import com.evrinor.utils.conversion.deserializeFromUByteArrayWithSize
import com.evrinor.utils.conversion.encodeToUByteArray
import com.evrinor.utils.conversion.fromBigEndianArrayToInt
import com.evrinor.utils.conversion.toUByteArray

import kotlin.UByteArray

import kotlinx.serialization.encodeToString

open class TeammateKeySet(
    val universalKeySet: UniversalKeySet,
    val identityChain: ServerIdentityChainWithPermissions,
) {


    companion object {
        const val signingSubKeyId = 1
        const val signingContext = "SIGNING="
        @OptIn(ExperimentalUnsignedTypes::class)
        fun deserialize(data: SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>, encryptionKey: SymmetricAuthenticatedEncryptionKey): TeammateKeySet {
            // Only the plaintext is used; the second part of the decryption result is discarded.
            val (decrypted, _) = SymmetricAuthenticatedEncryption.decrypt(
                data,
                encryptionKey,
            )


            var lastReadByte = 0
            // The first four bytes are read as a big-endian int; only version 1 is accepted, and
            // any other value throws.
            val serializationVersion = decrypted.sliceArray(lastReadByte..<4).fromBigEndianArrayToInt()

            if (serializationVersion != 1) {
                throw RuntimeException("Invalid serialization version")
            }
            lastReadByte += 4

            val serializedArrays = decrypted.sliceArray(lastReadByte..<decrypted.size)

            // Splits the remainder using the length prefixes written by
            // serializeUByteArrayWithLengthPrepended; index 0 is the key set and index 1 is the
            // chain JSON, matching the write order in serialize.
            val arrays = deserializeFromUByteArrayWithSize(serializedArrays)

            val universalKeySetArray = arrays[0]

            val chain = arrays[1]

            val chainReconstructed = getCryptoJson().decodeFromString<ServerIdentityChainWithPermissions>(chain.decodeFromUByteArray())

            return TeammateKeySet(UniversalKeySet.deserializeFromUByteArray(universalKeySetArray), chainReconstructed)
        }

        fun createFromUniversalKeyAndChain(universalKeySet: UniversalKeySet, identityChain: ServerIdentityChainWithPermissions): TeammateKeySet {
            return TeammateKeySet(universalKeySet, identityChain)
        }

        /**
         * The prefix holds the array's size so the reader knows where each part ends; for example,
         * a 3-byte array becomes the encoded 3 followed by those 3 bytes.
         */
        fun serializeUByteArrayWithLengthPrepended(array: UByteArray): UByteArray {
            return (array.size.toUByteArray() + array)
        }

    }

    @OptIn(ExperimentalUnsignedTypes::class, ExperimentalStdlibApi::class)
    open fun serialize(): Pair<SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>> {
        val serializationVersionArray = 1.toBigEndianUByteArray()
        val universalKeySetArray = universalKeySet.serializeToUByteArray()
        val chain = getCryptoJson().encodeToString(identityChain).encodeToUByteArray()
        val serializedKeySet = serializationVersionArray + serializeUByteArrayWithLengthPrepended(universalKeySetArray) + serializeUByteArrayWithLengthPrepended(chain)


        // A fresh key is generated on every call, so two serializations of the same set yield
        // different keys; the caller must keep the returned key to call deserialize.
        val encryptionKey = SymmetricAuthenticatedEncryption.keygen()


        val encryptedKeySet = SymmetricAuthenticatedEncryption.encrypt(
            serializedKeySet,
            NoAssociatedData,
            encryptionKey,
        )

        return Pair(encryptionKey, encryptedKeySet)


    }

    /**
     * Final, so subclasses cannot change equality; only universalKeySet and identityChain are
     * compared.
     */
    final override fun equals(other: Any?): Boolean {
        return (other is TeammateKeySet) && (this.universalKeySet == other.universalKeySet) && (this.identityChain == other.identityChain)
    }

    /**
     * Sums the hashes of the same two parts equals compares, so equal sets always hash alike.
     */
    final override fun hashCode(): Int {
        return universalKeySet.hashCode() + identityChain.hashCode()
    }


}
