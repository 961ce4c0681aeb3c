/*
 * Derives storage encryption keys from a universal key set's seed, using a fixed context string
 * and numbered subkey ids.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.crypto.ppe.kdf.KeyDerivation

internal const val signingContext = "SIGNING="
internal const val storageContext = "STORAGE="

/**
 * Subkey id used when a caller passes none.
 */
internal const val defaultStorageSubkeyId = 1u

fun generateStorageKeyFromUniversalKeySet(universalKeySet: UniversalKeySet, subkeyId: UInt = defaultStorageSubkeyId): SymmetricAuthenticatedEncryptionKey {
    val storageKey = KeyDerivation.deriveSymmetricAuthenticatedEncryptionKey(subkeyId, storageContext, universalKeySet.seed)
    return storageKey
}
