// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.signature

import com.evrinor.kotlin.crypto.requireSodiumSuccess
import com.evrinor.kotlin.crypto.sizedFor
import com.evrinor.kotlin.crypto.sodium

private const val crypto_sign_BYTES = 64
private const val crypto_sign_PUBLICKEYBYTES = 32
private const val crypto_sign_SECRETKEYBYTES = 64
private const val crypto_sign_SEEDBYTES = 32

/**
 * Ed25519 signatures, either combined with the message (sign/open) or detached.
 */
object Signature {
    fun keypair(): SignatureKeyPair {
        val publicKey = ByteArray(crypto_sign_PUBLICKEYBYTES)
        val secretKey = ByteArray(crypto_sign_SECRETKEYBYTES)
        sodium.crypto_sign_keypair(publicKey, secretKey).requireSodiumSuccess("crypto_sign_keypair")
        return SignatureKeyPair(publicKey.asUByteArray(), secretKey.asUByteArray())
    }

    /**
     * The same 32-byte seed always gives the same key pair.
     */
    fun seedKeypair(seed: UByteArray): SignatureKeyPair {
        val publicKey = ByteArray(crypto_sign_PUBLICKEYBYTES)
        val secretKey = ByteArray(crypto_sign_SECRETKEYBYTES)
        sodium.crypto_sign_seed_keypair(publicKey, secretKey, seed.sizedFor(crypto_sign_SEEDBYTES, "seed"))
            .requireSodiumSuccess("crypto_sign_seed_keypair")
        return SignatureKeyPair(publicKey.asUByteArray(), secretKey.asUByteArray())
    }

    /**
     * Returns the 64-byte signature followed by the message.
     */
    fun sign(message: UByteArray, secretKey: UByteArray): UByteArray {
        val signedMessage = ByteArray(message.size + crypto_sign_BYTES)
        sodium.crypto_sign(
            signedMessage, null,
            message.asByteArray(), message.size.toLong(),
            secretKey.sizedFor(crypto_sign_SECRETKEYBYTES, "secret key")
        ).requireSodiumSuccess("crypto_sign")
        return signedMessage.asUByteArray()
    }

    /**
     * Returns the message of a signed message, or throws InvalidSignatureException when the
     * signature does not verify with publicKey.
     */
    fun open(signedMessage: UByteArray, publicKey: UByteArray): UByteArray {
        if (signedMessage.size < crypto_sign_BYTES) {
            throw InvalidSignatureException()
        }
        val message = ByteArray(signedMessage.size - crypto_sign_BYTES)
        val result = sodium.crypto_sign_open(
            message, null,
            signedMessage.asByteArray(), signedMessage.size.toLong(),
            publicKey.sizedFor(crypto_sign_PUBLICKEYBYTES, "public key")
        )
        if (result != 0) {
            throw InvalidSignatureException()
        }
        return message.asUByteArray()
    }

    fun detached(message: UByteArray, secretKey: UByteArray): UByteArray {
        val signature = ByteArray(crypto_sign_BYTES)
        sodium.crypto_sign_detached(
            signature, null,
            message.asByteArray(), message.size.toLong(),
            secretKey.sizedFor(crypto_sign_SECRETKEYBYTES, "secret key")
        ).requireSodiumSuccess("crypto_sign_detached")
        return signature.asUByteArray()
    }

    /**
     * Returns normally when the signature matches, and throws InvalidSignatureException otherwise.
     */
    fun verifyDetached(signature: UByteArray, message: UByteArray, publicKey: UByteArray) {
        if (signature.size != crypto_sign_BYTES) {
            throw InvalidSignatureException()
        }
        val result = sodium.crypto_sign_verify_detached(
            signature.asByteArray(),
            message.asByteArray(), message.size.toLong(),
            publicKey.sizedFor(crypto_sign_PUBLICKEYBYTES, "public key")
        )
        if (result != 0) {
            throw InvalidSignatureException()
        }
    }
}
