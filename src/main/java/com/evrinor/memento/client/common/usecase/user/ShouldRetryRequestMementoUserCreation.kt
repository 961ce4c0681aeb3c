/*
 * Decides whether a failed Memento user creation request should be tried again, matching on the
 * exception that PlatformKtorExceptionHandler.handleClientException returns. Network failures, a
 * server that is not ready yet and server throttling lead to a retry. The use case's own error,
 * other server errors and Ktor client or server response errors stop retrying with false.
 * Serialization errors and unrecognised types are thrown, ending the loop with an error.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UnhandledClientException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.common.util.retryLogger
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.utils.logging.simpleClassNameOrDefault
import com.evrinor.utils.versioning.VersionedSerializationException

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException

import kotlinx.serialization.SerializationException

// Decides whether a failed Memento user creation request should be retried.
internal suspend fun shouldRetryRequestMementoUserCreation(exception: Exception): Boolean {
    val networkHandledException = PlatformKtorExceptionHandler.handleClientException(exception)
    // Order matters: the first matching branch wins. For instance, ServerNotReadyYet returns true,
    // and a Ktor ServerResponseException, which is a 5xx reply, returns false.
    when (networkHandledException) {
        is MementoUserCrudUseCase.CreateMementoUserUseCaseException -> return false
        is CommonServerException -> {
            when (networkHandledException) {
                is CommonServerException.ServerNotReadyYet,
                is CommonServerException.ServerThrottling -> return true
                else -> return false
            }
        }

        is CommonClientException.NetworkException -> {
            retryLogger.debug("Network exception " + exception)
            return true
        }

        is ClientRequestException -> return false
        is VersionedSerializationException.UnsupportedVersionException -> throw EvriNorSerializationException()
        is SerializationException -> {
            // Both serialization branches throw a new EvriNorSerializationException, so an
            // unreadable or unsupported-version body ends retrying with an error instead of
            // returning false.
            throw EvriNorSerializationException()
        }
        is ServerResponseException -> {
            return false
        }
        else -> {
            throw UnhandledClientException(
                "${MementoUserCrudUseCase.CreateMementoUserUseCaseException::class.simpleClassNameOrDefault("[No reflection]")}  exception helper unhandled exception: " + exception,
                networkHandledException
            )
        }
    }
}
