/*
 * Returns true or false for a failed exchange point request, or throws, depending on the type of
 * value that PlatformKtorExceptionHandler.handleClientException returns for it. True comes back
 * only for ServerNotReadyYet, ServerThrottling and network exceptions, and network exceptions are
 * also logged at debug level through retryLogger.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

internal object ExchangePointRetryFilter {
    suspend operator fun invoke(exception: Exception): Boolean {
        // Any type not matched ends in an UnhandledClientException that carries the handler's
        // result. Its message starts with AddDeviceUseCaseException's simple class name, with "[No
        // reflection]" passed as the default.
        return when (val handledException = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is AddDeviceUseCase.AddDeviceUseCaseException -> {
                false
            }
            is CommonServerException -> {
                when (handledException) {
                    is CommonServerException.ServerNotReadyYet,
                    is CommonServerException.ServerThrottling,
                        -> true
                    else -> false
                }
            }

            is CommonClientException.NetworkException -> {
                retryLogger.debug("Network exception $exception")
                true
            }

            is ClientRequestException -> {
                // ClientRequestException returns false rather than throwing, which leaves the
                // caller to deal with it.
                false
            }

            is VersionedSerializationException.UnsupportedVersionException -> {
                // Unsupported-version failures and general serialization failures both end in a
                // new EvriNorSerializationException, so the caller gets an exception instead of a
                // Boolean.
                throw EvriNorSerializationException()
            }

            is SerializationException -> {
                throw EvriNorSerializationException()
            }
            is ServerResponseException -> {
                false
            }

            else ->
                throw UnhandledClientException(
                    "${AddDeviceUseCase.AddDeviceUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}" +
                        "  exception helper unhandled exception: $exception",
                    handledException,
                )
        }
    }
}
