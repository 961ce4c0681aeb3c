/*
 * Classifies a converted exception. Only server-not-ready, server throttling and network errors
 * return true. Use case errors, other server errors, client request errors and server responses
 * return false. Serialization failures and unknown exceptions are thrown instead of answered.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import kotlinx.serialization.SerializationException

// Decides whether a failed device list request should be retried.
internal object GetDevicesRetryFilter {
    suspend operator fun invoke(exception: Exception): Boolean {
        // The when matches on the converted exception, but the network debug log prints the
        // original one.
        val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
        return when (networkHandledException) {
            is GetDevicesUseCase.GetDevicesUseCaseExceptions -> {
                false
            }
            is CommonServerException -> {
                // Of all server exceptions, only the not-ready and throttling states are treated
                // as temporary.
                when (networkHandledException) {
                    is CommonServerException.ServerNotReadyYet -> {
                        true
                    }
                    is CommonServerException.ServerThrottling -> {
                        true
                    }
                    else -> false
                }
            }
            is CommonClientException.NetworkException -> {
                retryLogger.debug("Network exception ${exception}")
                true
            }
            is ClientRequestException -> {
                false
            }
            is VersionedSerializationException.UnsupportedVersionException -> {
                throw EvriNorSerializationException()
            }
            is SerializationException -> throw EvriNorSerializationException()
            is ServerResponseException -> false
            else -> throw UnhandledClientException(
                "${GetDevicesUseCase.GetDevicesUseCaseExceptions::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: $exception",
                networkHandledException
            )
        }
    }
}
