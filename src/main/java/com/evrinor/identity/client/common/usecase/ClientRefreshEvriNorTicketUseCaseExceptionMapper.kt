/*
 * Turns a failed ticket refresh into a use case exception and throws it, so the declared Device
 * result is never returned. The exception is first normalized by handleClientException. Known use
 * case, server and network types go through toUseCaseUnionException.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import io.ktor.client.plugins.ServerResponseException

// Converts a failed ticket refresh into the matching use case exception and throws it.
public fun clientRefreshEvriNorTicketExceptionMapper(exception: Exception): Device {
    val e = PlatformKtorExceptionHandler.handleClientException(exception)
    when (e) {
        is RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseExceptions -> {
            throw e.toUseCaseUnionException()
        }
        is CommonServerException -> {
            throw e.toUseCaseUnionException()
        }
        is CommonClientException.NetworkException -> {
            throw e.toUseCaseUnionException()
        }
        is ServerResponseException -> {
            // A ServerResponseException reaching here is wrapped as a GeneralServerException, and
            // its message says 500 whatever the response status was.
            throw CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        }
        else -> {
            // This rethrows the original exception, not the normalized e.
            throw exception
        }
    }
}
