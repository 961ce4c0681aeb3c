/*
 * Decides whether a failed current-records-hash request should be tried again. It answers true for
 * server-not-ready, throttling and network errors. It answers false for use-case errors, other
 * server errors and Ktor 4xx/5xx responses. Serialization failures and unrecognised exceptions are
 * thrown instead of answered.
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

internal suspend fun currentRecordsHashRetryFilter(exception: Exception): Boolean {
    // The branches test the normalised exception from top to bottom, so the first matching type
    // decides the answer.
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
            // The log line prints the original exception, not the normalised one.
            retryLogger.debug("Network exception $exception")
            true
        }
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> throw EvriNorSerializationException()
        else -> {
            // Any type not matched above ends the check by throwing UnhandledClientException. It
            // carries the normalised exception as its cause and a message prefixed with the
            // ManageRemoteStorageCredentialsUseCaseException class name, or "[No reflection]" as
            // the default.
            throw UnhandledClientException(ManageRemoteStorageCredentialsUseCaseException::class.simpleClassNameOrDefault("[No reflection]") + "  exception helper unhandled exception: $exception", e)
        }
    }
}
