/*
 * Decides whether a failed user-email request should be retried, after normalizing the exception
 * through PlatformKtorExceptionHandler. Only server-not-ready, throttling and network errors
 * return true. Use case errors, other server errors and Ktor client or server response errors
 * return false. Serialization failures and unknown types get no answer and are rethrown as
 * EvriNorSerializationException or UnhandledClientException, so callers must expect invoke to
 * throw.
 */
package com.evrinor.identity.client.common.usecase.users.info

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

internal class GetUserEmailRetryPredicate : suspend (Exception) -> Boolean {
    override suspend fun invoke(exception: Exception): Boolean {
        when (val e = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is GetUserEmailUseCase.GetUserEmailUseCaseException -> {
                // Use case level errors are never retried
                return false
            }
            is CommonServerException -> {
                // Both matched cases are passing server states, so a later attempt may succeed.
                return when (e) {
                    is CommonServerException.ServerNotReadyYet,
                    is CommonServerException.ServerThrottling
                    -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            is CommonClientException.NetworkException -> {
                retryLogger.debug("Network exception ${exception}")
                return true
            }
            // Ktor client request error
            is ClientRequestException -> return false
            else -> {
                // This inner when runs only for types the outer branches did not catch. An
                // UnsupportedVersionException or SerializationException becomes
                // EvriNorSerializationException.
                when (e) {
                    is VersionedSerializationException.UnsupportedVersionException,
                    is SerializationException -> {
                        throw EvriNorSerializationException()
                    }
                    is ServerResponseException -> {
                        // Server responded with an error, not retried
                    }
                    else -> {
                        throw UnhandledClientException(
                            "${GetUserEmailUseCase.GetUserEmailUseCaseException::class.simpleClassNameOrDefault("[No reflection]") } " +
                                    " exception helper unhandled exception: $exception", e)
                    }
                }
            }
        }
        // Reached only from the ServerResponseException branch, since every other path returns or
        // throws earlier.
        return false
    }
}
