/*
 * Classifies a failed cancel exchange request as retryable, with the same branches and order as
 * the add device and adder key checks. The raw exception goes through
 * PlatformKtorExceptionHandler.handleClientException, and the when inspects only that result. The
 * answer is either a Boolean or a thrown exception, so callers must handle both outcomes.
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
 * Decides whether a failed cancel exchange request should be retried
 */
@Throws(Exception::class)
internal suspend fun isRetryableCancelExchangeException(exception: Exception): Boolean {
    // Only the converted value picks the branch. The raw argument is kept for the debug log and
    // for the unhandled message text.
    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
    // An AddDeviceUseCaseException answers false even for a cancel exchange, so any use-case error
    // stops retrying at once.
    return when(networkHandledException) {
        is AddDeviceUseCase.AddDeviceUseCaseException -> false
        is CommonServerException -> when(networkHandledException) {
            is CommonServerException.ServerNotReadyYet -> return true
            is CommonServerException.ServerThrottling -> return true
            else -> return false
        }

        is CommonClientException.NetworkException -> {
            // Logs the raw exception before retrying. Only network failures, ServerNotReadyYet and
            // ServerThrottling are retryable. Serialization failures throw
            // EvriNorSerializationException, and unlisted types throw UnhandledClientException.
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
