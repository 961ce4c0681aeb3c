/*
 * A serializable FileStorageAction subtype whose only payload is a storage id string.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class StorageProviderVisible(val storageId: String) : FileStorageAction()
