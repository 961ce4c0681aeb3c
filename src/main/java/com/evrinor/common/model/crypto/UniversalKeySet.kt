/*
 * Holds one identity's key material: a seed KDF key from which a signature pair and an encryption
 * pair are derived with fixed subkey ids and contexts. Only the seed and identifier are
 * serialized, and every load path rebuilds both pairs through createFromKdfKey. A serialized set
 * can be sealed under a fresh symmetric key.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionKeyPair
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.crypto.ppe.pwhash.PasswordHashSalt
import com.evrinor.crypto.ppe.pwhash.PasswordHashing
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.utils.Eraseable
import com.evrinor.utils.conversion.decodeFromUByteArray
import com.evrinor.utils.conversion.encodeToUByteArray
import com.evrinor.utils.conversion.erase
import com.evrinor.utils.conversion.toBase64String

data class UniversalKeySet(
    val identifier: String,
    val seed: KdfKey,
    val signatureKeyPair: SignatureKeyPair,
    val encryptionKeys: AsymmetricAuthenticatedEncryptionKeyPair
): Eraseable, UniversalKeySetDataModelMarker {
    /**
     * Starts false and becomes true once erase has wiped the key buffers.
     */
    var erased = false

    fun createSubKeyKeySet(id: UInt, context: String): UniversalKeySet {
        // The context string also becomes the new set's identifier.
        val newKeyKeySet = createFromKdfKey(seed.deriveNewKdfKey(id, context), context)
        return newKeyKeySet
    }

    override fun erase() {
        // Wipes each buffer in place, public keys included, so the set is unusable for crypto
        // afterwards.
        this.seed.erase()
        this.signatureKeyPair.secretKey.erase()
        this.signatureKeyPair.publicKey.erase()
        this.encryptionKeys.secretKey.erase()
        this.encryptionKeys.publicKey.erase()
        erased = true
    }

    /**
     * Layout: one version byte, the seed bytes, then the encoded identifier.
     */
    fun serializeToUByteArray(): UByteArray {
        // With an N-byte seed, byte 0 is the version, bytes 1 to N the seed, and N+1 onward the
        // identifier, the split deserializeFromUByteArray reads back.
        return ubyteArrayOf(1u) + seed.data + identifier.encodeToUByteArray()
    }

    fun serializeAndEncrypt(): Pair<SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionData<UByteArray, UByteArray>> {
        // A new random key per call; the caller must keep it to call deserialize.
        val key = SymmetricAuthenticatedEncryption.keygen()
        val serialized = serializeToUByteArray()
        // The identifier is associated data, authenticated but readable, and deserialize takes it
        // from there.
        val encrypted = SymmetricAuthenticatedEncryption.encrypt(serialized, identifier.encodeToUByteArray(), key)
        // Wipes the plaintext seed copy once the ciphertext exists.
        serialized.erase()
        return Pair(key, encrypted)
    }

    override fun toString(): String {
        // Prints a hash of identifier and seed, never the seed itself.
        return "Universal Key Set: ${CryptoHash.hashUByteArray(identifier.encodeToUByteArray() + seed.data).data.toBase64String()}"
    }

    companion object {

        @OptIn(ExperimentalUnsignedTypes::class)
        val STATIC_SALT = PasswordHashSalt(UByteArray(PasswordHashing.SALT_SIZE){index -> index.toUByte()})

        /**
         * Changing any id or context derives different pairs from the same seed, so stored seeds
         * would map to other keys.
         */
        const val DEFAULT_SIGNING_SUBKEY = 1u
        const val DEFAULT_SIGNING_CONTEXT = "SIGN===="
        const val DEFAULT_ENCRYPTION_SUBKEY = 2u
        const val DEFAULT_ENCRYPTION_CONTEXT = "ENCRYPT="

        fun generateUniversalKeySet(identifier: String): UniversalKeySet {

            val kdfKey = KeyDerivation.keygen()

            return createFromKdfKey(kdfKey, identifier)
        }


        fun createFromKdfKey(kdfKey: KdfKey, identifier: String): UniversalKeySet =
            UniversalKeySet(identifier, kdfKey, KeyDerivation.deriveSignatureKeypair(DEFAULT_SIGNING_SUBKEY, DEFAULT_SIGNING_CONTEXT, kdfKey),
                KeyDerivation.deriveAsymmetricAuthenticatedEncryptionSecretKeyPair(DEFAULT_ENCRYPTION_SUBKEY, DEFAULT_ENCRYPTION_CONTEXT, kdfKey))

        fun deserialize(serializedAndEncrypted: SymmetricAuthenticatedEncryptionData<UByteArray, UByteArray>, serializationKey: SymmetricAuthenticatedEncryptionKey): UniversalKeySet {
            val decrypted = SymmetricAuthenticatedEncryption.decryptToUByteArray(serializedAndEncrypted, serializationKey)
            val serialized = decrypted.first
            // Rejects payloads whose first byte is not 1 before reading the seed.
            val version = serialized[0].toUInt()
            if (version != 1u) {
                throw RuntimeException("Invalid universal key version")
            }
            val kdfKey = KdfKey(serialized.sliceArray(1 until KdfKey.SIZE_BYTES + 1))
            // Serialized bytes after the seed are not read here.
            val identifier = serializedAndEncrypted.associatedData.data.decodeFromUByteArray()

            return createFromKdfKey(kdfKey, identifier)
        }

        fun deserializeFromUByteArray(serialized: UByteArray): UniversalKeySet {
            // Index 0 is skipped without a version check.
            val kdfKey = KdfKey(serialized.sliceArray(1 until 1 + KdfKey.SIZE_BYTES))
            val identifier = serialized.sliceArray(1 + KdfKey.SIZE_BYTES until serialized.size).decodeFromUByteArray()
            return createFromKdfKey(kdfKey, identifier)
        }
    }
}
