/*
 * Checks the crypto wrappers, with CryptoInitializer running before every test. Signed data must
 * verify only with the signer's public key and untouched bytes. Symmetric and asymmetric
 * authenticated encryption must round-trip serializable values and reject altered ciphertext or
 * wrong keys. Hashing must match fixed digests, including when the input arrives in parts.
 * Password hashing and key derivation must give equal output for equal inputs and different output
 * for different ones. Note is the small serializable payload used throughout.
 */
package com.evrinor.crypto

import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionNonce
import com.evrinor.crypto.ppe.aead.SymmetricEncryptedData
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.hash.Sha256Hash
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.crypto.ppe.pwhash.MemoryLimit
import com.evrinor.crypto.ppe.pwhash.OpsLimit
import com.evrinor.crypto.ppe.pwhash.PasswordHashing
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.kotlin.crypto.aead.AeadCorrupedOrTamperedDataException
import com.evrinor.utils.conversion.encodeToUByteArray
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class CryptoTest {
    @Serializable
    data class Note(val text: String, val count: Int)

    @BeforeTest
    fun initialize() = runBlocking { CryptoInitializer.initialize(Json { ignoreUnknownKeys = true }) }

    /**
     * Lowercase hex with two digits per byte: 10 becomes "a" and is padded to "0a".
     */
    private fun UByteArray.hex() = joinToString("") { it.toString(16).padStart(2, '0') }

    @Test
    fun signedDataVerifiesOnlyWithTheSignersKeyAndUntampered() {
        val signer = CryptoSignature.generateKeyPair()
        val signed = CryptoSignature.sign(Note("hello", 2), signer.secretKey)
        // verifyAndReturnData checks the signature and decodes the payload back into a Note.
        assertEquals(Note("hello", 2), CryptoSignature.verifyAndReturnData(signed, signer.publicKey))

        assertFailsWith<CryptoSignatureValidationFailed> {
            CryptoSignature.verifyAndReturnData(signed, CryptoSignature.generateKeyPair().publicKey)
        }
        // Adds one to the last byte of the signed data; 255 + 1 is 256, which toUByte wraps to 0.
        val tampered = signed.data.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1u).toUByte() }
        assertFailsWith<CryptoSignatureValidationFailed> {
            // The altered bytes are wrapped in a new SignedData so the verifier treats them as the
            // signed message.
            CryptoSignature.verifyAndReturnData(SignedData<Note>(tampered), signer.publicKey)
        }
    }

    @Test
    fun symmetricEncryptionRoundTripsAndRejectsATamperedCiphertext() {
        val key = SymmetricAuthenticatedEncryption.keygen()
        val encrypted = SymmetricAuthenticatedEncryption.encrypt(Note("secret", 7), NoAssociatedData, key)
        // Only the decoded value is checked; the second component is discarded.
        val (note, _) = SymmetricAuthenticatedEncryption.decrypt(encrypted, key)
        assertEquals(Note("secret", 7), note)

        // A nonce object is used up by one decryption, so each attempt below gets its own copy.
        fun copy(ciphertext: UByteArray) = SymmetricAuthenticatedEncryptionData(
            SymmetricEncryptedData<Note>(ciphertext), encrypted.associatedData, SymmetricAuthenticatedEncryptionNonce(encrypted.nonce.data)
        )
        // The unchanged ciphertext, which is reused below with a wrong key.
        val ciphertext = encrypted.encryptedData.data
        // Changes only the first byte, and any change must fail authenticated decryption.
        val tampered = ciphertext.copyOf().also { it[0] = (it[0] + 1u).toUByte() }
        assertFailsWith<AeadCorrupedOrTamperedDataException> {
            SymmetricAuthenticatedEncryption.decrypt(copy(tampered), key)
        }
        assertFailsWith<AeadCorrupedOrTamperedDataException> {
            // The right ciphertext with a fresh random key must fail the same way.
            SymmetricAuthenticatedEncryption.decryptToUByteArray(copy(ciphertext), SymmetricAuthenticatedEncryption.keygen())
        }
    }

    @Test
    fun asymmetricEncryptionNeedsTheMatchingKeys() {
        val sender = AsymmetricAuthenticatedEncryption.generateKeyPair()
        val recipient = AsymmetricAuthenticatedEncryption.generateKeyPair()
        // Encrypts to the recipient's public key with the sender's secret key, so decryption needs
        // the mirror pair.
        val encrypted = AsymmetricAuthenticatedEncryption.encryptSerializable(Note("box", 1), recipient.publicKey, sender.secretKey)
        assertEquals(
            Note("box", 1),
            AsymmetricAuthenticatedEncryption.decryptToSerializable<Note>(encrypted, sender.publicKey, recipient.secretKey)
        )
        assertFailsWith<RuntimeException> {
            // Passing the recipient's own public key in place of the sender's must fail, though
            // only a RuntimeException is required.
            AsymmetricAuthenticatedEncryption.decrypt(encrypted, recipient.publicKey, recipient.secretKey)
        }
    }

    @Test
    fun hashesMatchKnownVectors() {
        // Fixed reference digest of the three bytes "abc", as lowercase hex.
        assertEquals(
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            Sha256Hash.hashUByteArray("abc".encodeToUByteArray()).data.hex()
        )
        val partial = Sha256Hash.initPartial()
        // Feeding "a" and then "bc" must give the same digest as hashing "abc" in one call.
        partial.update("a".encodeToUByteArray())
        partial.update("bc".encodeToUByteArray())
        assertEquals(Sha256Hash.hashUByteArray("abc".encodeToUByteArray()), partial.final())
        assertEquals(
            "ba80a53f981c4d0d6a2797b69f12f6e94c212f14685ac4b74b12bb6fdbffa2d17d87c5392aab792dc252d5de4533cc9518d38aa8dbf1925ab92386edd4009923",
            CryptoHash.hashUByteArray("abc".encodeToUByteArray(), 64).data.hex()
        )
        // An 8-byte output length is expected to be refused.
        assertFailsWith<RuntimeException> { CryptoHash.hashUByteArray("abc".encodeToUByteArray(), 8) }
    }

    @Test
    fun passwordHashesVerifyOnlyTheRightPasswordAndSaltedHashesAreStable() {
        val hashed = PasswordHashing.hash("correct horse", OpsLimit.MIN, MemoryLimit.MIN)
        assertTrue(PasswordHashing.verifyPassword("correct horse", hashed))
        assertFalse(PasswordHashing.verifyPassword("wrong horse", hashed))

        // The same password, salt, length and limits must give identical bytes; they are compared
        // by content, since arrays compare by identity.
        val salt = PasswordHashing.generateRandomSalt()
        val first = PasswordHashing.saltedHash("pin", salt, 32, OpsLimit.MIN, MemoryLimit.MIN)
        val second = PasswordHashing.saltedHash("pin", salt, 32, OpsLimit.MIN, MemoryLimit.MIN)
        assertContentEquals(first.passwordHash, second.passwordHash)
    }

    @Test
    fun keyDerivationIsStableForTheSameInputsAndDiffersPerSubkey() {
        // A fixed root key with bytes 0, 1, 2 and so on up to SIZE_BYTES - 1 makes the derivations
        // reproducible across runs.
        val root = KdfKey(UByteArray(KdfKey.SIZE_BYTES) { it.toUByte() })
        // The same subkey id and context must give the same key pair, and a different id must give
        // a different one.
        val one = KeyDerivation.deriveSignatureKeypair(1u, "SIGNATUR", root)
        val again = KeyDerivation.deriveSignatureKeypair(1u, "SIGNATUR", root)
        assertEquals(one.publicKey, again.publicKey)
        assertNotEquals(one.publicKey, KeyDerivation.deriveSignatureKeypair(2u, "SIGNATUR", root).publicKey)
        // Changing only the context string must change the derived key; the keys are compared as
        // hex strings.
        assertNotEquals(root.deriveNewKdfKey(1u, "a").data.hex(), root.deriveNewKdfKey(1u, "b").data.hex())
    }
}
