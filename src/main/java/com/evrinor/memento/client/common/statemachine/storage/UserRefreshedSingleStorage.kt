/*
 * Serializable storage action whose only payload is one storage identifier string.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserRefreshedSingleStorage(val storageId: String) : FileStorageAction()
