/*
 * Maps a failed onboarding package request to a Boolean or a thrown exception by matching the type
 * of PlatformKtorExceptionHandler.handleClientException's result. True is returned for server
 * not-ready, throttling and network conditions, and false for use-case, client request, other
 * server and server response errors. Serialization failures are rethrown as
 * EvriNorSerializationException, and anything not matched is rethrown as UnhandledClientException.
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

internal object OnboardingPackageRetryFilter {
    suspend operator fun invoke(exception: Exception): Boolean {
        // Because the checks run in order, an AddDeviceUseCaseException is answered false before
        // any later type check can apply to it.
        return when (val handledException = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is AddDeviceUseCase.AddDeviceUseCaseException -> {
                false
            }
            is CommonServerException -> {
                // This inner match splits server errors so that only ServerNotReadyYet and
                // ServerThrottling give true.
                when (handledException) {
                    is CommonServerException.ServerNotReadyYet,
                    is CommonServerException.ServerThrottling,
                        -> true
                    else -> false
                }
            }

            is CommonClientException.NetworkException -> {
                // Only this branch logs, and it logs the original exception rather than the
                // handler's result.
                retryLogger.debug("Network exception $exception")
                true
            }

            is ClientRequestException -> {
                false
            }

            is VersionedSerializationException.UnsupportedVersionException -> {
                throw EvriNorSerializationException()
            }

            is SerializationException -> {
                // This branch throws rather than returning, so the caller receives an exception
                // here instead of a Boolean.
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
