/*
 * Keeps a named set of string entries encrypted on disk, one file per key in a per-name config
 * folder, and holds all of them decrypted in an in-memory map. Construction creates the folder,
 * obtains the symmetric key from the OS keyring part (TPM-wrapped when an IV file sits beside the
 * entries), then decrypts every entry file into the map. Reads are answered from the map alone,
 * while stores and removals change the map and then the matching file. Clearing wipes the folder
 * and keyring part and then builds a new key the same way as at construction.
 */
package com.evrinor.common.util.storage

import com.github.javakeyring.Keyring
import com.github.javakeyring.PasswordAccessException
import com.evrinor.common.deployment.getSelectedEnvironment
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.utils.ConfigUtil
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.KeyNotPresentException
import java.io.File
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tss.TpmException
import kotlin.io.readText
import kotlin.io.writeText
import kotlin.io.deleteRecursively

/*
    Slow - At initialization time only
 */
class EncryptedSlowKeyValueStorage(val name: String, val json: Json) : EncryptedKeyValueStorage {

    /**
     * The logger and keyring are shared by every instance; the store, delete and read paths all
     * address the same keyring entry for a given environment and storage name.
     */
    companion object {
        val logger: Logger = LoggerFactory.createLogger("EncryptedSlowKeyValueStorage")
        /**
         * The IV file gets a ".direct" suffix, so the ".kvstorage" filter used when loading
         * entries never treats it as an entry.
         */
        val TPM_ENCRYPTION_KEY_INITIALIZATION_VECTOR_KEY =
            "TpmEncryptionKeyInitializationVectorKey"
        val keyring = Keyring.create()
    }

    /**
     * Both the entry files and the TPM IV file live in this folder, so deleting it removes both.
     */
    private val storageFolder = File(ConfigUtil.getConfigFolder("memento"), "$name-encrypted-kvstorage")
    val entries: MutableMap<String,String>

    init {
        // This has to run before the encryptionKey initializer below, because prepareEncryptionKey
        // may write the IV file into this folder; a false return for an existing folder is
        // ignored.
        storageFolder.mkdir()
    }

    /**
     * Kotlin runs initializers in declaration order, so the key is ready before the next init
     * block decrypts files with it; only clearStorage replaces it later.
     */
    var encryptionKey: SymmetricAuthenticatedEncryptionKey = prepareEncryptionKey()


    init {
        logger.debug("Encrypted slow key value storage $name complete.")
        // After the mkdir above the folder normally exists, so this empty-map branch is only taken
        // when it could not be created.
        if (!storageFolder.exists()) {
            entries = mutableMapOf<String, String>()
        } else {
            // listFiles returns null on an I/O error, which ends in the RuntimeException below
            // instead of an empty map.
            entries = storageFolder.listFiles()?.filter {
                it.name.endsWith(".kvstorage")
            }?.associate {
                // Each file holds the JSON form of one encrypted String value with no associated
                // data, the same shape storeString writes.
                val encryptedContent = json.decodeFromString(
                    SymmetricAuthenticatedEncryptionData.serializer(
                        String.serializer(),
                        NoAssociatedData.serializer(),
                    ), it.readText()
                )

                val (decryptedContent) = SymmetricAuthenticatedEncryption.decrypt(encryptedContent, encryptionKey)
                // dropLast(10) strips the ten-character ".kvstorage" suffix, for example
                // "token.kvstorage" becomes the key "token".
                it.name.dropLast(10) to decryptedContent
            }?.toMutableMap() ?: throw RuntimeException("Storage doesnt exist")
        }
    }

    /**
     * OS keys are stored under name
     * <environment-name>-jvm-<kvstorage name>
     */
    fun getOsKeyringPart(): String? {
        Keyring.create().use {
            return try {
                // Any PasswordAccessException is reported as a missing part, which steers
                // prepareEncryptionKey toward generating a key or throwing.
                it.getPassword("memento", "${getSelectedEnvironment()}-jvm-$name")
            } catch (exception: PasswordAccessException) {
                null
            }
        }
    }

    fun storeOsKeyringPart(key: String) {
        logger.debug("Keystore created")

        keyring.setPassword("memento", "${getSelectedEnvironment()}-jvm-$name", key)
        logger.debug("Key stored in keyring")
    }

    fun deleteOsKeyringPart() {
        keyring.deletePassword("memento", "${getSelectedEnvironment()}-jvm-$name")
    }

    private fun prepareEncryptionKey(): SymmetricAuthenticatedEncryptionKey {
        val osKeyringPart = getOsKeyringPart()
        val tpmEncryptionKeyInitializationVectorFile =
            File(storageFolder.path + "/$TPM_ENCRYPTION_KEY_INITIALIZATION_VECTOR_KEY" + ".direct")

        val tpmEncryptionKeyInitializationVectorBase64 = if (tpmEncryptionKeyInitializationVectorFile.exists()) {
            tpmEncryptionKeyInitializationVectorFile.readText()
        } else {
            null
        }

        // The branches depend on the IV file and the keyring part: with neither, a new key is
        // generated and stored; with only the IV, construction fails; with a keyring part, the
        // stored key is read back.
        return if (tpmEncryptionKeyInitializationVectorBase64 == null && osKeyringPart == null) {
            logger.debug("No key found, generating new key")
            val randomKey = SymmetricAuthenticatedEncryptionKey.randomKey()
            if (TpmSupport.isTpmPresent()) {
                try {
                    logger.debug("TPM present, attempting to encrypt new key")
                    // A fresh 16-byte random IV is used for the TPM wrapping of this key.
                    val initializationVector = LibsodiumRandom.buf(16)
                    val randomKeyEncrypted = TpmSupport.encryptData(randomKey.data, initializationVector)
                    logger.debug("TPM encrypted key.")
                    // The keyring part is written before the IV file, so a failure between the two
                    // leaves an IV-less state whose keyring part is later read as a plain key.
                    storeOsKeyringPart(randomKeyEncrypted.toBase64String())
                    if (!tpmEncryptionKeyInitializationVectorFile.exists()) {
                        tpmEncryptionKeyInitializationVectorFile.createNewFile()
                    }
                    tpmEncryptionKeyInitializationVectorFile.writeText(initializationVector.toBase64String())
                    logger.debug("Encrypted KEY and IV stored.")
                } catch (exception: TpmException) {
                    logger.debug("Tpm key generation failed, falling back to OS keyring")
                    // The plain key goes to the keyring and no IV file is written, so a later
                    // start on this machine takes the no-IV path below.
                    storeOsKeyringPart(randomKey.data.toBase64String())
                }
            } else {
                storeOsKeyringPart(randomKey.data.toBase64String())
            }
            randomKey
        } else if (tpmEncryptionKeyInitializationVectorBase64 != null && osKeyringPart == null) {
            // Without the keyring part the TPM-wrapped key cannot be recovered, so this fails
            // rather than silently creating a new key that could not read existing files.
            throw RuntimeException("IV is present, but OS keyring part is not!")
        } else if (osKeyringPart != null) {
            // Whether the keyring part is TPM-encrypted is decided by TPM presence and the IV file;
            // a key stored in the keyring fallback on a TPM machine has no IV and is read as plain.
            if (TpmSupport.isTpmPresent()) {
                if (tpmEncryptionKeyInitializationVectorBase64 == null) {
                    logger.debug("No initialization vector, key stored in keyring retrieving")
                    SymmetricAuthenticatedEncryptionKey(osKeyringPart.ubyteArrayFromBase64String())
                } else {
                    logger.debug("Key encrypted using TPM, trying to decrypt")
                    val decrypted = try {
                        val tpmEncryptedEncryptionKey =
                            osKeyringPart.ubyteArrayFromBase64String()
                        val tpmEncryptionKeyInitializationVector =
                            tpmEncryptionKeyInitializationVectorBase64.ubyteArrayFromBase64String()
                        // Both values are Base64 text, the keyring part from storeOsKeyringPart
                        // and the IV from the ".direct" file, decoded back into the bytes given to
                        // the TPM.
                        TpmSupport.decryptData(tpmEncryptedEncryptionKey, tpmEncryptionKeyInitializationVector)
                    } catch (exception: TpmException) {
                        throw RuntimeException("TPM decryption failed")
                    }
                    logger.debug("Key decrypted")
                    SymmetricAuthenticatedEncryptionKey(decrypted)
                }
            } else {
                logger.debug("No TPM, key stored in keyring retrieving")
                SymmetricAuthenticatedEncryptionKey(osKeyringPart.ubyteArrayFromBase64String())
            }

        } else {
            throw RuntimeException(
                "Unexpected situation " +
                        "osKeyringPart: ${osKeyringPart == null} " +
                        "tpmEncryptionKeyInitializationVectorBase64: ${tpmEncryptionKeyInitializationVectorBase64 == null}"
            )
        }
    }

    override fun providedJson(): Json {
        return json
    }

    override fun storeString(key: String, value: String) {
        // The key is used directly as the file name, and its suffix is what the loader strips to
        // rebuild the key.
        val storageFile = File(storageFolder, "$key.kvstorage")
        if (!storageFile.exists()) {
            storageFile.createNewFile()
        }
        // The map is updated before encryption and writing, so a failure in either leaves the new
        // value readable in memory but not on disk.
        entries[key] = value
        val encryptedValue = SymmetricAuthenticatedEncryption.encrypt(value, NoAssociatedData, encryptionKey)
        val encodedEncryptedValue = json.encodeToString(
            SymmetricAuthenticatedEncryptionData.serializer(
                String.serializer(), NoAssociatedData.serializer()
            ), encryptedValue
        )
        storageFile.writeText(encodedEncryptedValue)
    }

    override fun loadString(key: String): String? {
        return entries[key]
    }

    override fun loadStringOrThrow(key: String): String {
        return entries[key] ?: throw KeyNotPresentException(key = key)
    }

    override fun isKeyPresent(key: String): Boolean {
        return entries[key] != null
    }

    /**
     * Removal only clears the map entry and deletes the file; the key itself is untouched.
     */
    override fun removeKey(key: String) {
        entries.remove(key)
        val storageFile = File(storageFolder, "$key.kvstorage")
        storageFile.delete()
    }

    override fun getAllKeys(): Set<String> {
        // This is the map's live key view, so it reflects later stores and removals.
        return entries.keys
    }

    override fun clearStorage() {
        entries.clear()
        // Deleting the folder also removes the IV file, so together with the keyring deletion
        // below neither key part remains.
        storageFolder.deleteRecursively()
        storageFolder.mkdir()
        deleteOsKeyringPart()
        // With both parts gone, prepareEncryptionKey takes its first branch and generates and
        // stores a new random key.
        encryptionKey = prepareEncryptionKey()
    }
}
