/*
 * Classifies a failed exchange point code request into a Boolean answer or a thrown replacement.
 * The input is first passed through PlatformKtorExceptionHandler.handleClientException, and the
 * value it returns is matched by type. Server not-ready, server throttling and network errors
 * yield true. Other use-case, client request, server and server response errors yield false.
 * Serialization failures and any type not matched are thrown instead of answered.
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
 * @suppress
 */
internal object ExchangePointCodeRetryFilter {
    suspend operator fun invoke(exception: Exception): Boolean {
         // Branches are tested from top to bottom, so an exception that fits several listed types
         // is decided by the first one it matches.
         return when (val handledException = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is AddDeviceUseCase.AddDeviceUseCaseException -> {
                false
            }
            is CommonServerException -> {
                // Only the ServerNotReadyYet and ServerThrottling subtypes give true, and every
                // other CommonServerException gives false.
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
                false //Allow caller to handle this
            }

            is VersionedSerializationException.UnsupportedVersionException -> {
                // EvriNorSerializationException is built with no arguments here, so the original
                // exception is not attached to what the caller receives.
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
