/*
 * Serializable holder for one path string; a missing path decodes to the empty-string default.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
data class DropboxPathParameter(
    val path : String = ""
)
