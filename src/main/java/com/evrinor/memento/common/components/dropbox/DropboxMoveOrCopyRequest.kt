package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Тело запроса на перемещение или копирование в Dropbox.
 */
@Serializable
data class DropboxMoveOrCopyRequest(
    @SerialName("allow_ownership_transfer") val allowOwnershipTransfer: Boolean = false,
    @SerialName("allow_shared_folder") val allowSharedFolder: Boolean = false,
    val autorename: Boolean = false,
    @SerialName("from_path") val fromPath: String,
    @SerialName("to_path") val toPath: String,
)
