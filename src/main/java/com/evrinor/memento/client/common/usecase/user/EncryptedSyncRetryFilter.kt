/*
 * Decides whether a failed encrypted user sync call should be retried. The platform handler first
 * normalizes the raw exception. Then two ordered type checks run: the first answers for sync,
 * server, network and Ktor 4xx errors, and only types it misses reach the second, which rejects
 * 5xx responses or throws.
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
 * A true result means retry; only the server's not-ready and throttling signals and network errors
 * produce true.
 */
internal suspend fun encryptedSyncRetryFilter(exception: Exception): Boolean {
    val handledClientException = PlatformKtorExceptionHandler.handleClientException(exception)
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
            // The log shows the original exception, not the normalized one.
            retryLogger.debug("Network exception " + exception)
            return true
        }
        is ClientRequestException -> return false
    }
    // Serialization and unsupported-version failures become a bare EvriNorSerializationException
    // with no cause attached, and any other type is wrapped with the normalized exception in an
    // UnhandledClientException.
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
