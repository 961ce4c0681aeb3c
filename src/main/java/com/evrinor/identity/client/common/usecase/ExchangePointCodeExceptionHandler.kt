/*
 * Serves as the final error step for requestExchangePointCreation's retryBlock. Its String return
 * type matches that block's result, even though every branch throws.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import io.ktor.client.plugins.ServerResponseException

// Maps a failed exchange point code request to the matching use case union exception and throws it.
internal object ExchangePointCodeExceptionHandler {
    suspend operator fun invoke(exception: Exception): String {
        // Converts platform Ktor errors first, so the when below matches on the converted type.
        val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)
        when (maybeClientConvertedException) {
            is AddDeviceUseCase.AddDeviceUseCaseException -> throw maybeClientConvertedException.toUseCaseUnionException()
            is CommonServerException -> throw maybeClientConvertedException.toUseCaseUnionException()
            is CommonClientException.NetworkException -> throw maybeClientConvertedException.toUseCaseUnionException()
            is ServerResponseException -> throw CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
            else -> {
                // An unmatched exception is rethrown as the original exception, not the converted
                // one.
                return throw exception
            }
        }
    }
}
