/*
 * Turns a failed cancel exchange call into the use case's exception and always throws it, so
 * EmptyResponse is never returned. The branches match the add device converter.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase

import io.ktor.client.plugins.ServerResponseException

@Throws(Exception::class)
internal suspend fun toCancelExchangeUseCaseException(exception: Exception): EmptyResponse {
    // Only this converted result picks the branch. The raw exception supplies the message text for
    // the ServerResponseException case.
    val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)

    // A ServerResponseException becomes a GeneralServerException whose text is "Server returned
    // 500:" followed by the original message, and it then goes through toUseCaseUnionException.
    // Anything unmatched rethrows the original argument.
    throw when(maybeClientConvertedException) {
        is AddDeviceUseCase.AddDeviceUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        // Any server response error is reported as a general 500 error
        is ServerResponseException -> CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> exception
    }
}
