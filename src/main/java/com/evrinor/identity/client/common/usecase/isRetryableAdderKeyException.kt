/*
 * Classifies a failed request for the adder and new device keys as retryable, with the same branch
 * order as the add device check. The exception is converted by
 * PlatformKtorExceptionHandler.handleClientException first, and the when then tests only the
 * converted value. Use-case errors, other server errors and Ktor 4xx or 5xx responses answer
 * false. Unlisted types escape as UnhandledClientException, with the converted exception as its
 * cause.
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
 * Decides whether a failed request for the adder and new device keys should be retried
 */
@Throws(Exception::class)
internal suspend fun isRetryableAdderKeyException(exception: Exception): Boolean {
    // Conversion happens before classification, so a raw Ktor exception that the handler maps to a
    // model type is judged as that model type.
    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
    // Branches are tried from top to bottom. A CommonServerException other than ServerNotReadyYet
    // or ServerThrottling, such as a general server error, returns false in the nested when and
    // never reaches a later branch.
    return when(networkHandledException) {
        is AddDeviceUseCase.AddDeviceUseCaseException -> false
        is CommonServerException -> when(networkHandledException) {
            is CommonServerException.ServerNotReadyYet -> return true
            is CommonServerException.ServerThrottling -> return true
            else -> return false
        }

        is CommonClientException.NetworkException -> {
            // Logs the original exception. Only this network case and the not-ready or throttling
            // server cases return true. Serialization problems escape as
            // EvriNorSerializationException, not false.
            retryLogger.debug("Network exception " + exception)
            // A true result only says that the call may be repeated. This function keeps no count
            // of attempts.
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
