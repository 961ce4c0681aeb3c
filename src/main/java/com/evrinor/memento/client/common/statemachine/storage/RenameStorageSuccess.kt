/*
 * Serializable storage action reporting a successful storage rename, with the new name, a new hash
 * and the operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * The newHash field is encoded with HashedDataDataModelMarkerSerializer, not a default serializer.
 */
@Serializable
data class RenameStorageSuccess(
    val storageId: String,
    @Serializable(with = HashedDataDataModelMarkerSerializer::class)
    val newHash: HashedData,
    val operationId: UInt,
    val newName: String
): ManageStorageAction()
