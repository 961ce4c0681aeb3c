/*
 * Converts any exception from an exchange point request into a thrown exception and never returns
 * normally, which the Nothing return type enforces. The input first passes through
 * PlatformKtorExceptionHandler.handleClientException. Recognised results are then turned into
 * their use-case union form with toUseCaseUnionException.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import io.ktor.client.plugins.ServerResponseException

internal object ExchangePointExceptionMapper {
    suspend operator fun invoke(exception: Exception): Nothing {
        val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)
        throw when (maybeClientConvertedException) {
            is AddDeviceUseCase.AddDeviceUseCaseException -> {
                maybeClientConvertedException.toUseCaseUnionException()
            }

            is CommonServerException -> {
                maybeClientConvertedException.toUseCaseUnionException()
            }

            is CommonClientException.NetworkException -> {
                maybeClientConvertedException.toUseCaseUnionException()
            }

            is ServerResponseException -> {
                // The message is taken from the original exception, not from the handler's result,
                // and is wrapped in a GeneralServerException before the conversion.
                CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
            }
            else -> {
                // Unknown exception types are rethrown unchanged
                exception
            }
        }
    }
}
