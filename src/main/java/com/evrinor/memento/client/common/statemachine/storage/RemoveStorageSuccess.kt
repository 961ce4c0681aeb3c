package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * operationId may be null when the removal was not started by the user.
 */
@Serializable
data class RemoveStorageSuccess(val removedStorageId: String, @Serializable(HashedDataDataModelMarkerSerializer::class) val newHash: HashedData, val operationId: UInt?): ManageStorageAction()
