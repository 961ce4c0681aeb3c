/*
 * Declares List<Device> as its return type so it can stand where a device list is expected, even
 * though every branch throws.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import io.ktor.client.plugins.ServerResponseException

// Maps a failed device list request to the matching use case union exception and throws it.
internal object GetDevicesExceptionHandler {
    suspend operator fun invoke(exception: Exception): List<Device> {
        // Converts platform Ktor errors first, so use case, server and network exceptions can be
        // matched by their converted types.
        val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)
        when (maybeClientConvertedException) {
            is GetDevicesUseCase.GetDevicesUseCaseExceptions -> throw maybeClientConvertedException.toUseCaseUnionException()
            is CommonServerException -> throw maybeClientConvertedException.toUseCaseUnionException()
            is CommonClientException.NetworkException ->  throw maybeClientConvertedException.toUseCaseUnionException()
            is ServerResponseException -> throw CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
            else -> return throw exception
        }
    }
}
