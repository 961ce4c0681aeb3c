/*
 * Decides whether a failed rename-record request should be attempted again. Only server-not-ready,
 * throttling and network errors yield true. Use-case errors, other server errors and Ktor 4xx/5xx
 * responses yield false. Versioned or plain serialization failures become
 * EvriNorSerializationException, and every other type is thrown as UnhandledClientException.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

import kotlinx.serialization.SerializationException

internal suspend fun renameRecordRetryFilter(exception: Exception): Boolean {
    // The checks below run against the normalised exception, and the first matching branch wins.
    val e = PlatformKtorExceptionHandler.handleClientException(exception)
    return when (e) {
        is ManageRemoteStorageCredentialsUseCaseException -> false
        is CommonServerException -> {
            when (e) {
                is CommonServerException.ServerNotReadyYet -> true
                is CommonServerException.ServerThrottling -> true
                else -> false
            }
        }

        is ClientRequestException -> { // 4xx
            false
        }

        is ServerResponseException -> { //5xx
            false
        }

        is CommonClientException.NetworkException -> {
            // The original, unnormalised exception is what gets written to the retry logger.
            retryLogger.debug("Network exception $exception")
            true
        }

        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> throw EvriNorSerializationException()
        else -> {
            // Reaching this branch means no known type matched, so nothing is retried. The
            // unmatched normalised exception is wrapped as the cause, and the message names the
            // ManageRemoteStorageCredentialsUseCaseException class.
            throw UnhandledClientException(ManageRemoteStorageCredentialsUseCaseException::class.simpleClassNameOrDefault("[No reflection]") + "  exception helper unhandled exception: $exception", e)
        }
    }

}
