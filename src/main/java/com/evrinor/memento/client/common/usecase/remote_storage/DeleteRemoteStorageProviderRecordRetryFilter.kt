/*
 * Classifies delete-record failures after PlatformKtorExceptionHandler.handleClientException
 * converts them. Only network exceptions and the server's ServerNotReadyYet or ServerThrottling
 * states count as retryable. Use-case exceptions, other server exceptions, ClientRequestException
 * and ServerResponseException return false. Serialization problems are thrown as
 * EvriNorSerializationException, and unknown types as UnhandledClientException, so the filter can
 * fail as well as answer.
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

// Decides whether a failed delete-record request should be retried.
internal val deleteRemoteStorageProviderRecordRetryFilter: suspend (Exception) -> Boolean = {
    when (val networkHandledException = PlatformKtorExceptionHandler.handleClientException(it)) {
        is ManageRemoteStorageCredentialsUseCaseException -> false

        is CommonServerException ->
            networkHandledException is CommonServerException.ServerNotReadyYet ||
                networkHandledException is CommonServerException.ServerThrottling

        is CommonClientException.NetworkException -> {
            // The log shows `it`, the exception before conversion.
            retryLogger.debug("Network exception $it")
            // Every network failure returns true, with no count or cap kept here.
            true
        }

        is ClientRequestException -> false

        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()

        is SerializationException -> throw EvriNorSerializationException()

        is ServerResponseException -> false

        else -> {
            // Any type not matched above is escalated, with the converted exception as the cause.
            // The message is prefixed with ManageRemoteStorageCredentialsUseCaseException's simple
            // name, or "[No reflection]" when no name is available.
            throw UnhandledClientException(
                "${ManageRemoteStorageCredentialsUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $it",
                networkHandledException
            )
        }
    }
}
