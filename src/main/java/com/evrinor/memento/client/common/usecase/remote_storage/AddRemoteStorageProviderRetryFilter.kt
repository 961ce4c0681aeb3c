/*
 * Passes the exception through PlatformKtorExceptionHandler.handleClientException and answers
 * based on the converted type. Only network exceptions and the server's not-ready or throttling
 * states return true. Use-case exceptions, other server exceptions, Ktor 4xx
 * ClientRequestException and 5xx ServerResponseException return false. Serialization failures,
 * including unsupported versions, and any unmatched type are thrown out of the filter instead of
 * producing an answer.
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

// Decides whether a failed add-provider request should be retried.
internal val addRemoteStorageProviderRetryFilter: suspend (Exception) -> Boolean = { exception ->
    when (val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)) {
        is ManageRemoteStorageCredentialsUseCaseException -> false

        is CommonServerException ->
            networkHandledException is CommonServerException.ServerNotReadyYet ||
                networkHandledException is CommonServerException.ServerThrottling

        is CommonClientException.NetworkException -> {
            // The log shows the original exception, not the converted one.
            retryLogger.debug("Network exception $exception")
            // This lambda puts no limit on how many network failures it accepts as retryable.
            true
        }

        is ClientRequestException -> false

        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()

        is SerializationException -> throw EvriNorSerializationException()

        is ServerResponseException -> false

        else -> {
            // Any type not matched above is escalated with the converted exception as its cause.
            // The message starts with ManageRemoteStorageCredentialsUseCaseException's simple
            // name, or "[No reflection]" when no name is available.
            throw UnhandledClientException(
                "${ManageRemoteStorageCredentialsUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $exception",
                networkHandledException
            )
        }
    }
}
