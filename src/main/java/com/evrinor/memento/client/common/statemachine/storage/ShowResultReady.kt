/*
 * Action carrying the refreshed loaded-folder tree and the node to display for one storage and
 * request.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class ShowResultReady(
    val storageId: String,
    val requestId: ULong,
    val updatedLoadedFolders: PresentableFileItemNode,
    val itemToShow: PresentableFileItemNode
) : FileStorageAction()
