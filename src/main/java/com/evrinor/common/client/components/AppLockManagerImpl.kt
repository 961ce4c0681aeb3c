/*
 * Keeps the app's in-memory symmetric encryption key and the optional unlock code that guards it.
 * On construction it reads salt, hash and code flag from the encrypted storage, falling back to
 * the plain storage. With a code set, it checks the given code and derives the key from the upper
 * half of a 64-byte password hash. Without one, it loads a stored key or makes a random one. When
 * the key is replaced, registered listeners receive the old and new key, and syncToStorage then
 * writes the state to the encrypted storage.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.kdf.KdfKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation
import com.evrinor.crypto.ppe.pwhash.MemoryLimit
import com.evrinor.crypto.ppe.pwhash.OpsLimit
import com.evrinor.crypto.ppe.pwhash.PasswordHashSalt
import com.evrinor.crypto.ppe.pwhash.PasswordHashing
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.KeyValueStorage
import com.evrinor.utils.storage.load
import com.evrinor.utils.storage.store
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * Construction throws RuntimeException when a code is set but appUnlockCode is null, when the salt
 * or hash is missing, or when the code does not match.
 */
class AppLockManagerImpl(
    val storage: KeyValueStorage,
    val encryptedStorage: EncryptedKeyValueStorage,
    appUnlockCode: String?,
): AppLockManager {

    val logger = LoggerFactory.createLogger("AppLockManager")

    /**
     * Assigned on every init path that does not throw; lockApp erases it but never reassigns it.
     */
    private var inMemorySymmetricAuthenticatedEncryptionKey: SymmetricAuthenticatedEncryptionKey

    var userAccessCodeSalt: PasswordHashSalt?


    var userAccessCodeHash: UByteArray?


    var nonEncryptedStorageUnlockCodeSet: Boolean

    /**
     * Each flag mirrors the codeSet entry of its own storage; a code counts as set when either is
     * true.
     */
    var encryptedStorageUnlockCodeSet: Boolean

    /**
     * Listeners run in registration order with (old key, new key) and are never removed.
     */
    val inMemoryKeyChangeListeners: MutableList<(SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionKey) -> Unit> = mutableListOf()

    init {
        // The encrypted storage wins; the plain storage is read only when the encrypted entry is
        // absent.
        userAccessCodeSalt = encryptedStorage.load<PasswordHashSalt?>("saltKey") ?: storage.load<PasswordHashSalt?>("saltKey")
        userAccessCodeHash = encryptedStorage.load<UByteArray?>("hashKey") ?: storage.load<UByteArray?>("hashKey")
        nonEncryptedStorageUnlockCodeSet = storage.load<Boolean?>("codeSet") ?: false
        encryptedStorageUnlockCodeSet = encryptedStorage.load<Boolean?>("codeSet") ?: false
        if (nonEncryptedStorageUnlockCodeSet || encryptedStorageUnlockCodeSet) {
            if (appUnlockCode == null) {
                throw RuntimeException("Expected unlock code, but it wasnt provided")
            }
            if (userAccessCodeHash == null || userAccessCodeSalt == null)  {
                throw RuntimeException("Missing expected code hash or hash salt")
            }
            val salt = userAccessCodeSalt!!
            val expectedHash = userAccessCodeHash!!
            // Same salt, 64-byte output and limits as setNewAccessCode, so the right code
            // reproduces the same bytes.
            val providedHash = PasswordHashing.saltedHash(
                appUnlockCode, salt, 64, OpsLimit.INTERACTIVE, MemoryLimit.INTERACTIVE
            )
            // Of the 64 hash bytes, bytes 0 to 31 are compared with the stored hash and bytes 32
            // to 63 become key material, so the stored half does not reveal the key.
            val comparisonPart = providedHash.passwordHash.sliceArray(0..<32)

            if (!comparisonPart.contentEquals(expectedHash)) {
                throw RuntimeException("Invalid user code")
            } else {
                // Subkey id 1 and context "InMemory" match setNewAccessCode, so a correct code
                // yields the same key on every start.
                inMemorySymmetricAuthenticatedEncryptionKey = KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(
                    1u,
                    "InMemory",
                    KdfKey(providedHash.passwordHash.sliceArray(32..<64))
                )
                // An older install kept the code state only in the non-encrypted storage, which the
                // persistor's migration clears; it is copied to the encrypted storage first.
                if (!encryptedStorageUnlockCodeSet) {
                    syncToStorage()
                }
            }
        } else {
            // With no code set, the plain-storage key is checked before the encrypted one.
            val unsafeKey = storage.loadString("unsafeKeyKey")
            val saferKey = encryptedStorage.loadString("saferKeyKey")
            if (unsafeKey != null) {
                logger.debug("Non-keystore key present")
                inMemorySymmetricAuthenticatedEncryptionKey = SymmetricAuthenticatedEncryptionKey(unsafeKey.ubyteArrayFromBase64String())
                // Migrate to a new key kept in encrypted storage and drop the non-encrypted entries
                GlobalScope.launch {
                    // The migration runs on GlobalScope 10 seconds after construction, so only
                    // listeners registered before then see the key change.
                    delay(10.seconds)
                    logger.debug("Switching from non-encrypted storage to encrypted storage")
                    // Decoded again from the string, so it is a separate object from the one
                    // inMemoryKey hands out.
                    val oldKey = SymmetricAuthenticatedEncryptionKey(unsafeKey.ubyteArrayFromBase64String())
                    val newKey = SymmetricAuthenticatedEncryptionKey.randomKey()
                    // Both code flags are false on this path, so syncToStorage saves codeSet false
                    // and this new key as saferKeyKey.
                    inMemorySymmetricAuthenticatedEncryptionKey = newKey
                    // Stores the new key in encrypted storage before listeners re-encrypt and before
                    // the non-encrypted entries are removed, so a crash in between leaves a key to load.
                    syncToStorage()
                    inMemoryKeyChangeListeners.forEach {
                        it.invoke(oldKey, newKey)
                    }
                    // Once these entries are gone, the next start finds no unsafeKeyKey and loads
                    // saferKeyKey instead.
                    storage.removeKey("codeSet")
                    storage.removeKey("saltKey")
                    storage.removeKey("hashKey")
                    storage.removeKey("unsafeKeyKey")
                }
            } else if (saferKey != null) {
                logger.debug("Keystore backed key present")
                inMemorySymmetricAuthenticatedEncryptionKey = SymmetricAuthenticatedEncryptionKey(saferKey.ubyteArrayFromBase64String())
            } else {
                logger.debug("No key found, creating a random key")
                inMemorySymmetricAuthenticatedEncryptionKey = SymmetricAuthenticatedEncryptionKey.randomKey()
                // First run: a code typed on the unlock screen becomes the app's code
                if (appUnlockCode != null) {
                    // At this point the listener list is still empty, so replacing the random key
                    // notifies no one.
                    setNewAccessCode(appUnlockCode)
                } else {
                    syncToStorage()
                }
            }
        }
    }

    /**
     * Writes only to the encrypted storage. The key itself is stored only when no code is set;
     * with a code, it exists only as a derivation from that code.
     */
    private fun syncToStorage() {
        if (userAccessCodeSalt != null) {
            encryptedStorage.store("saltKey", userAccessCodeSalt!!)
        }
        if (userAccessCodeHash != null) {
            encryptedStorage.store("hashKey", userAccessCodeHash!!)
        }
        if (nonEncryptedStorageUnlockCodeSet || encryptedStorageUnlockCodeSet) {
            encryptedStorage.store("codeSet", true)
        } else {
            encryptedStorage.store("codeSet", false)
            encryptedStorage.storeString("saferKeyKey", inMemorySymmetricAuthenticatedEncryptionKey.data.toBase64String())
        }

    }


    /**
     * A fresh salt on every call means even the same code yields a new hash and a new key, which
     * listeners must re-encrypt to.
     */
    override fun setNewAccessCode(userAccessCode: String) {
        val newSalt = PasswordHashing.generateRandomSalt()

        val newHash = PasswordHashing.saltedHash(userAccessCode, newSalt, 64, OpsLimit.INTERACTIVE, MemoryLimit.INTERACTIVE)
        this.userAccessCodeSalt = newSalt
        this.userAccessCodeHash = newHash.passwordHash.sliceArray(0..<32)

        val providedHash = PasswordHashing.saltedHash(
            userAccessCode, newSalt, 64, OpsLimit.INTERACTIVE, MemoryLimit.INTERACTIVE
        )
        // Captures the current key before the field is reassigned, so listeners can decrypt with
        // the old key.
        val oldKey = SymmetricAuthenticatedEncryptionKey(inMemorySymmetricAuthenticatedEncryptionKey.data)
        inMemorySymmetricAuthenticatedEncryptionKey = KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(
            1u,
            "InMemory",
            KdfKey(providedHash.passwordHash.sliceArray(32..<64))
        )
        inMemoryKeyChangeListeners.forEach {
            it.invoke(oldKey, inMemorySymmetricAuthenticatedEncryptionKey)
        }
        // The salt, the hash and the codeSet flag go to the encrypted storage, where the next
        // start (and AppUnlockCodeMechanism) read them.
        encryptedStorageUnlockCodeSet = true
        syncToStorage()
    }

    /**
     * No duplicate check: adding the same lambda twice makes it run twice per key change.
     */
    override fun listenForAccessCodeChange(onNewInMemoryKeyLambda: (SymmetricAuthenticatedEncryptionKey, SymmetricAuthenticatedEncryptionKey) -> Unit) {
        inMemoryKeyChangeListeners.add(onNewInMemoryKeyLambda)
    }

    override val inMemoryKey: SymmetricAuthenticatedEncryptionKey
        get() = inMemorySymmetricAuthenticatedEncryptionKey

    /**
     * The field keeps pointing at the erased key, so inMemoryKey returns it until a new instance
     * is built.
     */
    override suspend fun lockApp() {
        inMemorySymmetricAuthenticatedEncryptionKey.erase()
    }


}

/**
 * bindSingleton builds the instance on first retrieval, so a wrong or missing code throws there.
 * The encrypted storage is looked up with the argument "appLockManagerStorage", and appUnlockCode
 * is captured when the binding is declared.
 */
fun DI.MainBuilder.appLockManager(appUnlockCode: String?) {
    bindSingleton<AppLockManager> {
        AppLockManagerImpl(
            instance(),
            instance(arg = "appLockManagerStorage"),
            appUnlockCode
        )
    }
}
