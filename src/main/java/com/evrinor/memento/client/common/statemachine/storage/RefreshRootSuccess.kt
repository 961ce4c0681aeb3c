/*
 * Serializable file-storage action that carries a storage id together with a root node.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRootSuccess(
    val storageId: String,
    val root: PresentableFileItemNode,
) : FileStorageAction()
