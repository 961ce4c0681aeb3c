package com.evrinor.memento.common.components

/**
 * Progress of one upload and the session it runs in.
 */
data class MementoFileUploadStatus(
    val uploadedBytes: ULong,
    val totalBytes: ULong,
    val currentlyRunning: Boolean,
    val uploadSession: UploadSession
)
