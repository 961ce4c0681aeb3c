/*
 * Decides whether a failed remote storage provider request is retried. Only server-not-ready,
 * throttling and network errors return true, other known failures return false, and serialization
 * or unrecognized errors throw from the filter itself.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.retryLogger
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

fun Exception.shouldRetryProvidersCredentials(): Boolean {
    // Classification runs on the platform-converted exception, so raw Ktor errors are first mapped
    // to the common types.
    val networkHandledException: Exception = com.evrinor.common.util.PlatformKtorExceptionHandler.handleClientException(this)

    // Use-case exceptions, the remaining server exceptions, and Ktor's 4xx ClientRequestException
    // and 5xx ServerResponseException all return false.
    return when (networkHandledException) {
        is ManageRemoteStorageCredentialsUseCaseException -> false
        is CommonServerException -> {
            return when (networkHandledException) {
                // Only "not ready yet" and throttling responses are retried
                is CommonServerException.ServerNotReadyYet, is CommonServerException.ServerThrottling -> true
                else -> false
            }
        }
        is CommonClientException.NetworkException -> {
            // Logs the original receiver, not the converted exception.
            retryLogger.debug("Network exception $this")
            true
        }
        is ClientRequestException -> false
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()

        is SerializationException -> {
            throw EvriNorSerializationException()
        }

        is ServerResponseException -> {
            false
        }
        else -> throw UnhandledClientException(
            "${ManageRemoteStorageCredentialsUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $this",
            networkHandledException
        )
    }
}
