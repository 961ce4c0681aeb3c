/*
 * Turns a failure from the remove-device call into the exception its caller sees. The raw
 * exception first goes through PlatformKtorExceptionHandler, and the converted result picks the
 * branch. Every branch throws, so the function never returns normally and the EmptyResponse type
 * only fits the call site.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.model.UseCaseException

import io.ktor.client.plugins.ServerResponseException

internal suspend fun removeDeviceExceptionMapper(exception: Exception): EmptyResponse {
    val maybeClientConvertedException =
        PlatformKtorExceptionHandler.handleClientException(exception)

    // Use-case, server and network types are rethrown in their union form; anything unmatched
    // falls to the last branch, which throws the original exception rather than the converted one.
    throw when (maybeClientConvertedException) {
        is UseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> {
            maybeClientConvertedException.toUseCaseUnionException()
        }

        is CommonClientException.NetworkException -> {
            maybeClientConvertedException.toUseCaseUnionException()
        }

        is ServerResponseException -> {
            // The message reads from the original exception, not the converted one.
            CommonServerException.GeneralServerException("Server returned 500: ${exception.message}")
                .toUseCaseUnionException()
        }

        else -> {
            return throw exception
        }
    }
}
