/*
 * Holds a RemoteStorageProviderRecord as authenticated symmetric ciphertext without associated
 * data, the form kept per provider id in the server's storage map.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedRemoteStorageProviderRecord(
    val credentials : SymmetricAuthenticatedEncryptionData<RemoteStorageProviderRecord, NoAssociatedData>,
)
