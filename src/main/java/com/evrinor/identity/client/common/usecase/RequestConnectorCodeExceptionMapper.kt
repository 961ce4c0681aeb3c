/*
 * Maps a failed connector-code request to the exception the caller sees. The exception is first
 * normalised by PlatformKtorExceptionHandler.handleClientException, and its type then picks what
 * to throw. Every branch throws, so no PotentialUserId is ever produced.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase

import io.ktor.client.plugins.ServerResponseException

internal class RequestConnectorCodeExceptionMapper {
    suspend operator fun invoke(exception: Exception): PotentialUserId {
        // The first matching branch wins. Use-case, server and network exceptions are converted
        // through toUseCaseUnionException, and any other type is rethrown as it came in.
        when (val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)) {
            is PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException -> {
                throw maybeClientConvertedException.toUseCaseUnionException()
            }
            is CommonServerException -> {
                throw maybeClientConvertedException.toUseCaseUnionException()
            }
            is CommonClientException.NetworkException -> {
                throw maybeClientConvertedException.toUseCaseUnionException()
            }
            is ServerResponseException -> {
                // Builds the text from the original exception's message.
                throw CommonServerException.GeneralServerException(message = "Server returned 500: ${exception.message}").toUseCaseUnionException()
            }
            else -> {
                throw exception
            }
        }
    }
}
