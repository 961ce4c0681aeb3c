/*
 * Serializable FileStorageAction that carries the closed action folder's PresentableFileItemNode.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserClosedActionFolder(val folder:PresentableFileItemNode):FileStorageAction()
