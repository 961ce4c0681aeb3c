/*
 * Classifies a failed add device request as retryable or not, after first passing it through
 * PlatformKtorExceptionHandler.handleClientException. Network failures and the not-ready or
 * throttling server cases give true. Use-case errors, other server errors and Ktor 4xx or 5xx
 * responses give false. Serialization failures and any unlisted type are thrown instead of
 * answered, so callers must handle exceptions as well as false.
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

/**
 * Decides whether a failed add device request should be retried
 */
@Throws(Exception::class)
internal suspend fun isRetryableAddDeviceException(exception: Exception): Boolean {
    // Every branch below tests this converted value, not the raw argument, so a Ktor exception the
    // handler turns into a model type is judged by that model type.
    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
    // The first matching branch wins: a ServerThrottling result returns true, while a
    // ClientRequestException left unconverted returns false.
    return when(networkHandledException) {
        is AddDeviceUseCase.AddDeviceUseCaseException -> false
        is CommonServerException -> when(networkHandledException) {
            is CommonServerException.ServerNotReadyYet -> return true
            is CommonServerException.ServerThrottling -> return true
            else -> return false
        }

        is CommonClientException.NetworkException -> {
            // This logs the original argument, not the converted value.
            retryLogger.debug("Network exception " + exception)
            return true
        }
        is ClientRequestException -> false
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> throw EvriNorSerializationException()
        is ServerResponseException -> false
        else -> throw UnhandledClientException("${AddDeviceUseCase.AddDeviceUseCaseException::class.simpleClassNameOrDefault("[No reflection]")} " +
                " exception helper unhandled exception: $exception", networkHandledException)
    }
}
