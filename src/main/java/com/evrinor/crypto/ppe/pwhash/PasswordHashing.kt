/*
 * Produces 16-byte salts, either keyed-hashed from data or random, and password hashes. saltedHash
 * returns a raw hash that can only be checked by deriving it again, while hash returns an encoded
 * string that verifyPassword checks.
 */
package com.evrinor.crypto.ppe.pwhash

import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.hash.GenericHashKey
import com.evrinor.crypto.ppe.random.CryptoRandom
import com.evrinor.kotlin.crypto.pwhash.PasswordHash
import com.evrinor.kotlin.crypto.pwhash.crypto_pwhash_ALG_DEFAULT

object PasswordHashing {
    const val SALT_SIZE = 16

    /**
     * The same data and key give the same salt, so the salt can be recomputed rather than stored.
     */
    fun createSalt(data: UByteArray, key: GenericHashKey): PasswordHashSalt {
        return PasswordHashSalt(CryptoHash.hashUByteArray(data, SALT_SIZE, key).data)
    }

    fun generateRandomSalt(): PasswordHashSalt {
        return PasswordHashSalt(CryptoRandom.getUBytes(SALT_SIZE.toUInt()))
    }
    public fun saltedHash(
        password: String,
        passwordHashSalt: PasswordHashSalt,
        hashLength: Int,
        opsLimit: OpsLimit,
        memoryLimit: MemoryLimit,
    ): SaltedHashedPassword {
        val hash = PasswordHash.pwhash(
            length = hashLength,
            passwordString = password,
            salt = passwordHashSalt.data,
            opsLimit = opsLimit.optToUse,
            memLimit = memoryLimit.bytesToUse,
            algorithm = crypto_pwhash_ALG_DEFAULT
        )
        // The limits are kept with the hash so that it can be derived again later; the salt is not
        // kept.
        return SaltedHashedPassword(hash, memoryLimit, opsLimit)
    }

    public fun hash(
        password: String,
        opsLimit: OpsLimit,
        memoryLimit: MemoryLimit
    ): HashedPassword {
        return HashedPassword(PasswordHash.str(password, opsLimit.optToUse, memoryLimit.bytesToUse))
    }

    public fun verifyPassword(password: String, hashedPassword: HashedPassword): Boolean {
        // Only the password is passed; the salt and limits come from the encoded hash string.
        return PasswordHash.strVerify(hashedPassword.data, password)
    }
}
