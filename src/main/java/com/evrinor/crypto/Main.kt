/*
 * Demo entry point. It initializes libsodium before any key derivation, then derives one symmetric
 * and one asymmetric key from a fresh root key and discards both.
 */
package com.evrinor.crypto

import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.kotlin.crypto.LibsodiumInitializer
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking<Unit> {
    println("Crypto")
    LibsodiumInitializer.initialize()
    val rootKey = KeyDerivation.keygen()
    KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(1u, "SAEAD===", rootKey)
    KeyDerivation.deriveAsymmetricAuthenticatedEncryptionSecretKeyPair(2u, "AAEAD===", rootKey)
}
