/*
 * Decides whether a failed remove-device call should be tried again: true asks for a retry, false
 * stops with the current error, and a throw ends the loop with a different exception. The raw
 * exception is first converted by PlatformKtorExceptionHandler, and every branch tests the
 * converted value, so the ktor types here match only when the handler returns one of them.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.common.model.UseCaseException
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

import kotlinx.serialization.SerializationException

internal suspend fun removeDeviceRetryFilter(exception: Exception): Boolean {
    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
    when (networkHandledException) {
        is UseCaseException -> {
            return false
        }

        is CommonServerException -> {
            // Only the not-ready and throttling server states are treated as passing conditions
            // worth another attempt; any other server exception stops retrying.
            return when (networkHandledException) {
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
            // The original exception is logged here, not the converted one.
            retryLogger.debug("Network exception $exception")
            return true
        }

        is ClientRequestException -> return false

        // Serialization failures end the retry loop immediately
        is VersionedSerializationException.UnsupportedVersionException -> {
            throw EvriNorSerializationException()
        }

        is SerializationException -> {
            throw EvriNorSerializationException()
        }

        is ServerResponseException -> return false

        else -> {
            // A type not listed above gives neither true nor false; it escapes as
            // UnhandledClientException, with the converted exception attached as its cause.
            throw UnhandledClientException(
                "${UseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  " +
                        "exception helper unhandled exception: $exception", networkHandledException
            )
        }
    }
}
