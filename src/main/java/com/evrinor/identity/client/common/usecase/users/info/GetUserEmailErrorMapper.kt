/*
 * Turns a failed user-email request into a thrown exception. The raw exception is first normalized
 * by PlatformKtorExceptionHandler, and the normalized form then picks which union exception is
 * thrown.
 */
package com.evrinor.identity.client.common.usecase.users.info

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import io.ktor.client.plugins.ServerResponseException

internal class GetUserEmailErrorMapper : suspend (Exception) -> GetUserEmailUseCase.UserEmail {

    override suspend fun invoke(exception: Exception): GetUserEmailUseCase.UserEmail {
        // The whole when is thrown, so invoke never returns a UserEmail. Branch order matters
        // because the use case branch is tested before the general server and network types.
        // Anything unmatched rethrows the original exception, not the normalized one.
        throw when (val e = PlatformKtorExceptionHandler.handleClientException(exception)) {

            /**
             * Use case level errors
             */
            is GetUserEmailUseCase.GetUserEmailUseCaseException -> (e as UseCaseException).toUseCaseUnionException()
            /**
             * CommonServerException errors
             */
            is CommonServerException -> e.toUseCaseUnionException()
            /**
             * CommonClientException.NetworkException
             */
            is CommonClientException.NetworkException -> e.toUseCaseUnionException()
            /**
             * Ktor Server errors
             */
            is ServerResponseException -> {
                //TODO Change this to a meaningful error message
                CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
            }
            else ->  exception
        }
    }
}
