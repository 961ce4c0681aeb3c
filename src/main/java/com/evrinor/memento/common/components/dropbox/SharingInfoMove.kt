/*
 * Holds sharing metadata decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as empty strings or false.
 */
@Serializable
data class SharingInfoMove(
    @SerialName("modified_by")
    val modifiedBy: String = "",
    @SerialName("parent_shared_folder_id")
    val parentSharedFolderId: String = "",
    @SerialName("read_only")
    val readOnly: Boolean = false
)
