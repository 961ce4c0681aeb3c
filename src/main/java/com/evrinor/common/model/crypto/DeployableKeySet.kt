/*
 * Bundles a universal key set, a server identity chain with permissions and a storage key, and
 * turns that bundle into an encrypted blob and back. serialize writes a version integer followed
 * by three length-prefixed parts, encrypts the bytes under a freshly generated key and returns
 * both the key and the ciphertext. deserialize needs that same key: it decrypts, checks the
 * version and splits the parts in the order they were written. The chain travels as JSON text from
 * getCryptoJson, so both directions depend on that same Json configuration.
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

open class DeployableKeySet(val universalKeySet: UniversalKeySet,
                    val identityChain: ServerIdentityChainWithPermissions,
                    val storageKey: SymmetricAuthenticatedEncryptionKey
) {


    companion object {

        /**
         * Only calls the constructor, but the parameter order differs from it, with the storage
         * key before the chain.
         */
        fun createFromUniversalKeyAndChain(universalKeySet: UniversalKeySet,
                            storageKey: SymmetricAuthenticatedEncryptionKey,
                            identityChain: ServerIdentityChainWithPermissions): DeployableKeySet {
            return DeployableKeySet(universalKeySet, identityChain, storageKey)
        }


        const val signingSubKeyId = 1
        const val signingContext = "SIGNING="


        /**
         * Puts the array's size, as encoded by toUByteArray, in front of it so that
         * deserializeFromUByteArrayWithSize can tell where each part ends; an empty array still
         * gets its size prefix.
         */
        fun serializeUByteArrayWithLengthPrepended(array: UByteArray): UByteArray {
            return array.size.toUByteArray() + array;
        }

        fun deserialize(data: SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>, encryptionKey:SymmetricAuthenticatedEncryptionKey): DeployableKeySet {
            val (decrypted, _) = SymmetricAuthenticatedEncryption.decrypt(data, encryptionKey)
            var lastReadByte = 0

            // The first four bytes hold the version in big-endian order; only version 1 is
            // accepted, and any other value aborts with a RuntimeException.
            val serializationVersion: Int = decrypted.sliceArray(lastReadByte until 4).fromBigEndianArrayToInt()
            if (serializationVersion != 1) {
                throw RuntimeException("Invalid serialization version")
            }
            lastReadByte += 4
            var serializedArrays = decrypted.sliceArray(lastReadByte until decrypted.size);
            // The parts come back in the order serialize wrote them: index 0 is the universal key
            // set, 1 the raw storage key bytes and 2 the chain JSON bytes.
            val arrays = deserializeFromUByteArrayWithSize(serializedArrays)
            val universalKeySetArray = arrays.get(0)
            val storageKeyArray = arrays.get(1)
            val chain = arrays.get(2)
            val cryptoJson = getCryptoJson()
            val chainReconstructed = cryptoJson.decodeFromString(ServerIdentityChainWithPermissions.serializer(), chain.decodeFromUByteArray())



            return DeployableKeySet(
                UniversalKeySet.Companion.deserializeFromUByteArray(universalKeySetArray),
                chainReconstructed,
                SymmetricAuthenticatedEncryptionKey(storageKeyArray)
            )
        }
    }


    /**
     * Serialization format:
     * Version,
     * UniversalKeySet,
     * StorageKey,
     * Chain
     * with every part after the version prefixed by its length.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun serialize(): Pair<SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionData<UByteArray, NoAssociatedData>> {
        val serializationVersionArray = 1.toBigEndianUByteArray()
        val universalKeySetArray = universalKeySet.serializeToUByteArray()
        val storageKeyArray = storageKey.data
        val cryptoJson = getCryptoJson()
        val chain = cryptoJson.encodeToString(ServerIdentityChainWithPermissions.serializer(), identityChain).encodeToUByteArray()


        val serializedKeySet = serializationVersionArray +
                serializeUByteArrayWithLengthPrepended(universalKeySetArray) +
                serializeUByteArrayWithLengthPrepended(storageKeyArray) +
                serializeUByteArrayWithLengthPrepended(chain)
        // A new key is made on every call, so two calls on the same set give different keys and
        // ciphertexts. The caller must keep the returned key, since deserialize cannot decrypt
        // without it.
        val encryptionKey = SymmetricAuthenticatedEncryption.keygen()
        val encryptedKeySet = SymmetricAuthenticatedEncryption.encrypt(serializedKeySet, NoAssociatedData, encryptionKey)
        return Pair(encryptionKey, encryptedKeySet)

    }

    /**
     * Compares only the three fields. Because the check is `is DeployableKeySet`, a DeployerKeySet
     * with the same fields equals a plain DeployableKeySet.
     */
    final override fun equals(other: Any?): Boolean {
        return other != null &&
                other is DeployableKeySet &&
                universalKeySet == other.universalKeySet &&
                storageKey == other.storageKey &&
                identityChain == other.identityChain
    }

    final override fun hashCode(): Int {
        // Sums the hashes of the same three fields that equals compares, so equal sets get equal
        // hashes.
        return universalKeySet.hashCode() + storageKey.hashCode() + identityChain.hashCode()
    }
}
