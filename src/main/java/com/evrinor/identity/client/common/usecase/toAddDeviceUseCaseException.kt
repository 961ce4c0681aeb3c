/*
 * Turns a failed add device call into the use case's own exception and always throws it. The
 * declared Device result is never returned.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase

import io.ktor.client.plugins.ServerResponseException

@Throws(Exception::class)
internal suspend fun toAddDeviceUseCaseException(exception: Exception): Device {
    // Model exceptions that the handler produces from Ktor errors are then mapped by their own
    // toUseCaseUnionException.
    val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)

    // An unmatched result rethrows the original argument, not the converted value. For example, a
    // ClientRequestException that the handler leaves alone escapes unchanged.
    throw when(maybeClientConvertedException) {
        is AddDeviceUseCase.AddDeviceUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        // Any server response error is reported as a general 500 error
        is ServerResponseException -> CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> exception
    }
}
