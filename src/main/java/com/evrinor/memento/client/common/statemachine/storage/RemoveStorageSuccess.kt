package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Private constructor, so instances are built only inside this class or by deserialization;
 * operationId may be null.
 */
@Serializable
data class RemoveStorageSuccess private constructor(val removedStorageId: String, @Serializable(HashedDataDataModelMarkerSerializer::class) val newHash: HashedData, val operationId: UInt?): ManageStorageAction()
