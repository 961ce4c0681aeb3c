// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.box

/**
 * Returned by Box.keypair and Box.seedKeypair.
 */
class BoxKeyPair(val publicKey: UByteArray, val secretKey: UByteArray)
