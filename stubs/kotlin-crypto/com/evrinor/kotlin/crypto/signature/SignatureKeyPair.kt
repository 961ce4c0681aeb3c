// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.signature

/**
 * Returned by Signature.keypair and Signature.seedKeypair; the secret key is 64 bytes.
 */
class SignatureKeyPair(val publicKey: UByteArray, val secretKey: UByteArray)
