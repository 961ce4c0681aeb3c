// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.box

import com.evrinor.kotlin.crypto.requireSodiumSuccess
import com.evrinor.kotlin.crypto.sizedFor
import com.evrinor.kotlin.crypto.sodium

const val crypto_box_PUBLICKEYBYTES = 32
const val crypto_box_SECRETKEYBYTES = 32
const val crypto_box_NONCEBYTES = 24
const val crypto_box_SEEDBYTES = 32
private const val crypto_box_MACBYTES = 16

/**
 * Public-key authenticated encryption (X25519 key agreement, XSalsa20-Poly1305).
 */
object Box {
    fun keypair(): BoxKeyPair {
        val publicKey = ByteArray(crypto_box_PUBLICKEYBYTES)
        val secretKey = ByteArray(crypto_box_SECRETKEYBYTES)
        sodium.crypto_box_keypair(publicKey, secretKey).requireSodiumSuccess("crypto_box_keypair")
        return BoxKeyPair(publicKey.asUByteArray(), secretKey.asUByteArray())
    }

    /**
     * The same seed always gives the same key pair.
     */
    fun seedKeypair(seed: UByteArray): BoxKeyPair {
        val publicKey = ByteArray(crypto_box_PUBLICKEYBYTES)
        val secretKey = ByteArray(crypto_box_SECRETKEYBYTES)
        sodium.crypto_box_seed_keypair(publicKey, secretKey, seed.sizedFor(crypto_box_SEEDBYTES, "seed"))
            .requireSodiumSuccess("crypto_box_seed_keypair")
        return BoxKeyPair(publicKey.asUByteArray(), secretKey.asUByteArray())
    }

    /**
     * Encrypts for the owner of publicKey, authenticated with the sender's secretKey. The result is
     * 16 bytes longer than the message.
     */
    fun easy(message: UByteArray, nonce: UByteArray, publicKey: UByteArray, secretKey: UByteArray): UByteArray {
        val ciphertext = ByteArray(message.size + crypto_box_MACBYTES)
        sodium.crypto_box_easy(
            ciphertext,
            message.asByteArray(), message.size.toLong(),
            nonce.sizedFor(crypto_box_NONCEBYTES, "nonce"),
            publicKey.sizedFor(crypto_box_PUBLICKEYBYTES, "public key"),
            secretKey.sizedFor(crypto_box_SECRETKEYBYTES, "secret key")
        ).requireSodiumSuccess("crypto_box_easy")
        return ciphertext.asUByteArray()
    }

    /**
     * Throws when the ciphertext does not verify for this nonce and key pair (corrupted or
     * tampered data, or the wrong keys).
     */
    fun openEasy(
        ciphertext: UByteArray,
        nonce: UByteArray,
        senderPublicKey: UByteArray,
        recipientSecretKey: UByteArray
    ): UByteArray {
        if (ciphertext.size < crypto_box_MACBYTES) {
            throw RuntimeException(OPEN_FAILED)
        }
        val message = ByteArray(ciphertext.size - crypto_box_MACBYTES)
        val result = sodium.crypto_box_open_easy(
            message,
            ciphertext.asByteArray(), ciphertext.size.toLong(),
            nonce.sizedFor(crypto_box_NONCEBYTES, "nonce"),
            senderPublicKey.sizedFor(crypto_box_PUBLICKEYBYTES, "public key"),
            recipientSecretKey.sizedFor(crypto_box_SECRETKEYBYTES, "secret key")
        )
        if (result != 0) {
            throw RuntimeException(OPEN_FAILED)
        }
        return message.asUByteArray()
    }

    private const val OPEN_FAILED = "Box decryption failed: the data is corrupted, was tampered with, or the keys do not match"
}
