/*
 * Decides whether a failed registration request should be retried. The exception is first passed
 * through PlatformKtorExceptionHandler.handleClientException, and the result's type yields true,
 * false or a new thrown exception. Only ServerNotReadyYet, ServerThrottling and NetworkException
 * give true.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

import kotlinx.serialization.SerializationException

internal class RegisterNewRetryFilter {
    suspend operator fun invoke(exception: Exception): Boolean{
        return when(val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException -> {
                false
            }
            is CommonServerException -> {
                // Any other CommonServerException subtype gives false.
                when(networkHandledException) {
                    is CommonServerException.ServerNotReadyYet -> true
                    is CommonServerException.ServerThrottling -> true
                    else -> false
                }
            }
            is CommonClientException.NetworkException -> {
                // Logs the original exception rather than the handled one.
                retryLogger.debug("Network exception $exception")
                true
            }
            is ClientRequestException -> {
                // A Ktor ClientRequestException carries a 4xx response, which a repeat would not
                // change.
                return false
            }
            is VersionedSerializationException.UnsupportedVersionException -> {
                // Serialization failures are rethrown as EvriNorSerializationException instead of
                // returning a retry decision.
                throw EvriNorSerializationException()
            }
            is SerializationException -> {
                throw EvriNorSerializationException()
            }

            is ServerResponseException -> {
                //TODO We may want to do a limited number of retries here
                false
            }
            else -> {
                // Unmatched types throw UnhandledClientException, which keeps the handled
                // exception as its cause.
                throw UnhandledClientException("${PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $exception", networkHandledException)
            }
        }
    }
}
