/*
 * Serializable storage action carrying only the id of the storage to query.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class GetStorageInfo(val storageId: String) : FileStorageAction()
