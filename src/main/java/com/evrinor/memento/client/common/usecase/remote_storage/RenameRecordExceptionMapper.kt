/*
 * Turns a failed rename-record request into a thrown exception: the input is normalised by
 * PlatformKtorExceptionHandler.handleClientException, and known kinds are converted with
 * toUseCaseUnionException.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException

import io.ktor.client.plugins.ServerResponseException

internal suspend fun renameRecordExceptionMapper(exception: Exception): TransmittableHash {
    // No path returns, so the TransmittableHash result is never built. Unrecognised types are
    // rethrown as the caller's original exception. The 5xx branch builds its message from that
    // original exception too.
    throw when (val e = PlatformKtorExceptionHandler.handleClientException(exception)) {
        is ManageRemoteStorageCredentialsUseCaseException -> e.toUseCaseUnionException()
        is CommonServerException -> e.toUseCaseUnionException()
        is CommonClientException.NetworkException -> e.toUseCaseUnionException()
        is ServerResponseException -> CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> exception
    }
}
