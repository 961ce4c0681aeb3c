package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFolder

import io.ktor.client.statement.HttpResponse

private fun GoogleRemoteStorageController.handleUploadException(
    it: Exception,
    name: String,
    parent: MementoFolder
): HttpResponse {
    // The pending entry for this name and parent is removed before handling, so a failed upload is
    // not left registered.
    startedUploadsMap.remove(MementoFileBeingCreated(name, parent))
    return commonExceptionHandling(it)
}
