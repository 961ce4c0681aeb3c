package com.evrinor.memento.common.components

import com.evrinor.memento.common.util.util.disableEvriNorIdentitySigning

import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.content.ByteArrayContent

/**
 * Sends one slice of a resumable upload; a 308 status reply is handed back rather than thrown so
 * the caller can continue.
 */
private suspend fun GoogleRemoteStorageController.uploadChunk(
    urlBuilder: URLBuilder,
    sentSoFar: ULong,
    sizeToSend: ULong,
    fileSize: ULong,
    preparedChunkBuffer: ByteArray,
): HttpResponse = try {
    httpClient.put(urlBuilder.build()) {
        disableEvriNorIdentitySigning()
        // Range end is inclusive: with sentSoFar 0 and sizeToSend 256, this reads "bytes
        // 0-255/1000". A zero sizeToSend would underflow the ULong end.
        header(
            HttpHeaders.ContentRange,
            "bytes $sentSoFar-${sentSoFar + sizeToSend - 1u}/${fileSize}"
        )
        setBody(ByteArrayContent(preparedChunkBuffer))
    }
} catch (e: RedirectResponseException) {
    val code = e.response.status
    // Any other redirect status is rethrown unchanged.
    if (code == HttpStatusCode(308, "")) {
        // A 308 with an empty description is returned as the response instead of being rethrown
        e.response
    } else {
        throw e
    }
}
