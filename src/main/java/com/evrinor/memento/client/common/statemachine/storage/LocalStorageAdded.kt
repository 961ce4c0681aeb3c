package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * A local drive was added as storage storageId by the operation operationId.
 */
@Serializable
data class LocalStorageAdded(val operationId: UInt, val storageId: String) : AddStorageAction()
