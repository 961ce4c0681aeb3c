/*
 * Serializable pair of Commit and Cursor, both defaulting to no-argument instances.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
data class DropboxFinishUpload(
    val commit: Commit = Commit(),
    val cursor: Cursor = Cursor()
)
