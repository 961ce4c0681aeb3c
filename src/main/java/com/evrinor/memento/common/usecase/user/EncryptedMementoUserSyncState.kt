/*
 * Holds a user's sync state under symmetric authenticated encryption with no associated data, and
 * computes a transmittable hash of that encrypted form when the object is built.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.hash.CryptoHash
import kotlinx.serialization.Serializable

/**
 * Data-class equality and copy use only the encrypted state, because the hash is declared outside
 * the constructor and copy recomputes it.
 */
@Serializable
data class EncryptedMementoUserSyncState(val encryptedSyncState: SymmetricAuthenticatedEncryptionData<MementoUserSyncState, NoAssociatedData>) : Transmittable {
    // Hash of the serialized encrypted state
    val hash: TransmittableHash = TransmittableHash(CryptoHash.hash(encryptedSyncState))
}
