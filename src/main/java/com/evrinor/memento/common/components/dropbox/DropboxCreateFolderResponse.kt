/*
 * Serializable create-folder response; a missing metadata field falls back to Metadata().
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
data class DropboxCreateFolderResponse(
    val metadata: Metadata = Metadata()
)
