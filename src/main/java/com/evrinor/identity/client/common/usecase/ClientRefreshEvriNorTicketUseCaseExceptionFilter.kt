/*
 * Decides whether a failed ticket refresh should be retried by first normalizing the exception
 * through PlatformKtorExceptionHandler.handleClientException and then matching the result by type.
 * Branch order matters: use case and CommonServerException types are checked before the raw Ktor
 * exceptions. Only server-not-ready, throttling and network failures return true. Serialization
 * failures and unmatched types throw instead of returning.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

// Decides whether a failed ticket refresh should be attempted again; unknown failures are rethrown.
public fun clientRefreshEvriNorTicketExceptionFilter(exception: Exception): Boolean {
    // The when matches the normalized value e, while the log line and unhandled message below use
    // the original exception.
    val e = PlatformKtorExceptionHandler.handleClientException(exception)
    when (e) {
        is RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseExceptions -> return false
        is CommonServerException -> {
            // Every other CommonServerException subtype is treated as final and returns false.
            return e is CommonServerException.ServerNotReadyYet || e is CommonServerException.ServerThrottling
        }
        is CommonClientException.NetworkException -> {
            retryLogger.debug("Network exception $exception")
            return true
        }
        is ClientRequestException -> return false
        is VersionedSerializationException.UnsupportedVersionException -> {
            // This is checked before the general SerializationException branch below.
            throw EvriNorSerializationException()
        }
        is SerializationException -> {
            throw EvriNorSerializationException()
        }
        is ServerResponseException -> {
            // A ServerResponseException reaches this branch only when e is not a
            // CommonServerException.
            return false
        }
        else -> {
            // The message starts with the use case exception's simple class name, or "[No
            // reflection]" when that is unavailable, and the normalized e is passed as the cause.
            throw UnhandledClientException(RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseExceptions::class.simpleClassNameOrDefault("[No reflection]") + "  exception helper unhandled exception: $exception", e)
        }
    }
}
