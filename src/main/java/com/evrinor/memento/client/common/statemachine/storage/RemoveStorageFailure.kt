/*
 * Serializable ManageStorageAction carrying a storage id and an unsigned operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class RemoveStorageFailure(val storageId: String, val operationId: UInt  ) : ManageStorageAction()
