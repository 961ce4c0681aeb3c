/*
 * Answers whether a failed general-update sync call is worth another attempt. The exception is
 * normalized by the platform handler before any check. A first type check settles known sync,
 * server, network and 4xx cases. Anything it does not match falls to a second check that returns
 * false for 5xx responses and throws for everything else.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCaseException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

/**
 * Returns true only for the server's not-ready or throttling signals and for network errors; every
 * other input returns false or throws.
 */
internal suspend fun updateGeneralSyncRetryFilter(exception: Exception): Boolean {
    val handledClientException = PlatformKtorExceptionHandler.handleClientException(exception)
    // Matched first, so a type caught here never reaches the serialization or fallback branches
    // below.
    when(handledClientException) {
        is MementoUserSyncUseCaseException -> return false
        is CommonServerException -> {
            // Only retry when the server asks us to wait
            return when(handledClientException) {
                is CommonServerException.ServerNotReadyYet -> true
                is CommonServerException.ServerThrottling -> true
                else -> false
            }

        }
        is CommonClientException.NetworkException -> {
            retryLogger.debug("Network exception " + exception)
            // Network failures are always retried, and the debug line records the exception as it
            // was before normalization.
            return true
        }
        is ClientRequestException -> return false
    }
    // Reached only for types the first check left unmatched; serialization problems are rethrown
    // without their cause, and the fallback wraps the normalized exception.
    when(handledClientException) {
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> throw EvriNorSerializationException()
        is ServerResponseException -> {
            // Server errors (5xx) are not retried
            return false
        }
        else -> throw UnhandledClientException("${MementoUserSyncUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}" +
                "  exception helper unhandled exception: $exception", handledClientException)
    }
}
