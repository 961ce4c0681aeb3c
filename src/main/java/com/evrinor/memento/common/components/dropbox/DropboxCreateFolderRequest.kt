/*
 * Serializable create-folder request body; defaults give an empty path and autorename off.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
data class DropboxCreateFolderRequest(
    val autorename: Boolean = false,
    val path: String = ""
)
