/*
 * Serializable storage-management action carrying the storage id together with its new and old
 * names.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedRenameStorage(
    val storageId: String,
    val newName: String,
    val oldName: String
) : ManageStorageAction()
