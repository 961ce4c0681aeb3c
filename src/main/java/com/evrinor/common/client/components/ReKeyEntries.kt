/*
 * Re-encrypts stored string entries under a new key while holding the persistor's access mutex,
 * reading and writing through its named storage and JSON codec.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.aead.decrypt
import com.evrinor.kotlin.crypto.aead.AeadCorrupedOrTamperedDataException
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString

// Re-encrypts every stored entry from oldKey to newKey; entries that fail to decrypt are skipped
suspend fun reKeyEntries(
    impl: EncryptionPersistorImpl,
    oldKey: SymmetricAuthenticatedEncryptionKey,
    newKey: SymmetricAuthenticatedEncryptionKey,
) {
    // The lock is held across all entries, so the pass is not interleaved with other code that
    // takes accessMutex.
    impl.accessMutex.withLock {
        impl.namedStorage.getAllKeys().forEach {
            val entryEncryptedWithOldKey = impl.namedStorage.loadString(it)?.let {
                impl.namedStorage.providedJson().decodeFromString<SymmetricAuthenticatedEncryptionData<String, NoAssociatedData>?>(it)
            }
            try {
                // Only AeadCorrupedOrTamperedDataException is caught. Any other failure, including
                // the !! on a null entry, leaves the loop, and withLock still releases the lock.
                val (decryptedEntry, _) = entryEncryptedWithOldKey!!.decrypt(oldKey)
                val encrypted = SymmetricAuthenticatedEncryption.encrypt<String, NoAssociatedData>(decryptedEntry, NoAssociatedData, newKey)

                // Each entry is overwritten under its own name, so if the loop stops early,
                // earlier entries are already under newKey.
                impl.namedStorage.storeString(it, impl.namedStorage.providedJson().encodeToString(encrypted))
            } catch (e: AeadCorrupedOrTamperedDataException) {
                // A skipped entry stays stored as it was, under the old key.
                EncryptionPersistorImpl.logger.debug("Failed to re-key $it")
            }
        }
        EncryptionPersistorImpl.logger.debug("Done upgrading")
    }
}
