/*
 * Derives an in-memory encryption key from a fixed access code with salted password hashing,
 * splitting the 64-byte hash so the first 32 bytes verify the code and the last 32 feed the key
 * derivation. The companion holds the salt, code and hash that init checks against. lockApp erases
 * the key in place, and registered callbacks are kept in a list.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.crypto.ppe.pwhash.MemoryLimit
import com.evrinor.crypto.ppe.pwhash.OpsLimit
import com.evrinor.crypto.ppe.pwhash.PasswordHashSalt
import com.evrinor.crypto.ppe.pwhash.PasswordHashing
import com.evrinor.crypto.ppe.pwhash.SaltedHashedPassword

class FakeAppLockManager : AppLockManager {

    companion object {
        val salt = PasswordHashSalt(ByteArray(16) { 0 }.asUByteArray())
        val userAccessCode = "1"
        /**
         * Asks for 64 bytes of output; as a companion var, a reassignment here is seen by every
         * instance.
         */
        var hashed = PasswordHashing.saltedHash(userAccessCode, salt, 64, OpsLimit.MIN, MemoryLimit.MIN)

        /**
         * Computed once from the first hash, so later reassignments of hashed do not change it.
         */
        val expectedHash = hashed.passwordHash.sliceArray(0 until 32)


    }

    override fun setNewAccessCode(userAccessCode: String) {
        hashed = PasswordHashing.saltedHash(FakeAppLockManager.userAccessCode, salt, 64, OpsLimit.MIN, MemoryLimit.MIN)

        // Uses the same subkey id, context and key bytes as init, so equal hash output gives an
        // equal key.
        inMemorySymmetricKey = KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(
            1u,
            "InMemory",
            KdfKey(hashed.passwordHash.sliceArray(32 until 64))
        )
    }

    /**
     * Assigned in init before any use, so it needs no initial value.
     */
    var inMemorySymmetricKey: SymmetricAuthenticatedEncryptionKey

    init {
        val hashed = PasswordHashing.saltedHash(FakeAppLockManager.userAccessCode, salt, 64, OpsLimit.MIN, MemoryLimit.MIN)
        val providedHash = hashed.passwordHash.sliceArray(0 until 32)
        // Init hashes the same code with the same salt and limits as the companion, so this
        // comparison succeeds whenever hashing is deterministic.
        if (providedHash contentEquals FakeAppLockManager.expectedHash) {
            inMemorySymmetricKey = KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(
                1u,
                "InMemory",
                KdfKey(hashed.passwordHash.sliceArray(32 until 64))
            )
        } else {
            throw RuntimeException()
        }

    }

    override val inMemoryKey: SymmetricAuthenticatedEncryptionKey
        get() = inMemorySymmetricKey

    override suspend fun lockApp() {
        // The key is erased in place; later inMemoryKey reads return the same erased instance.
        inMemorySymmetricKey.erase()
    }

    /**
     * Registration appends, so adding the same callback twice keeps both copies.
     */
    var listenerList = mutableListOf<(oldKey: SymmetricAuthenticatedEncryptionKey, newKey: SymmetricAuthenticatedEncryptionKey) -> Unit>()

    override fun listenForAccessCodeChange(onNewInMemoryKey: (SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionKey) -> Unit) {
        listenerList.add(onNewInMemoryKey)
    }
}
