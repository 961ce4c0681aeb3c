/*
 * Serializable file-storage action that carries one folder node as its payload.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserOpenedActionFolder(val folder: PresentableFileItemNode): FileStorageAction() {

}
