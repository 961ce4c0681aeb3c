/*
 * Serializable file-storage action whose only payload is a single folder node.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserOpenedFolder(val folder: PresentableFileItemNode): FileStorageAction() {

}
