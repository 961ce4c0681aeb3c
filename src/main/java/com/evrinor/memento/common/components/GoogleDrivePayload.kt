package com.evrinor.memento.common.components

/**
 * Metadata sent when a resumable upload session is opened: the file name, the parent folder id
 * (used only for new files) and, when known, the size of the content.
 */
data class GoogleDrivePayload(
    val name: String,
    val parentId: String?,
    val sizeInBytes: ULong?
)
