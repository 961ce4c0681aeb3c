/*
 * Serializable ManageStorageAction holding just the id of the storage the user asked to remove.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedRemoveStorage(val storageId: String) : ManageStorageAction()
