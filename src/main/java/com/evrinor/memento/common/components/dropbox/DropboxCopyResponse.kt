/*
 * Deserializable response wrapper whose metadata falls back to an empty DropboxEntry when absent.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
class DropboxCopyResponse {
        val metadata: DropboxEntry = DropboxEntry()
}
