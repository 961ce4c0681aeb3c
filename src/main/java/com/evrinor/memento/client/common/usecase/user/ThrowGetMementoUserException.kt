/*
 * Turns a failed Memento user fetch into a thrown exception and never returns a MementoUser. Every
 * branch of the when yields a Throwable that is thrown, and the MementoUser return type lets the
 * call stand wherever a user value is expected. The branch is chosen by the converted exception
 * from handleClientException.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase

import io.ktor.client.plugins.ServerResponseException

// Converts a failed Memento user fetch into the use case's exception and throws it.
internal suspend fun throwGetMementoUserException(exception: Exception): MementoUser {
    val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)
    throw when (maybeClientConvertedException) {
        is MementoUserCrudUseCase.CreateMementoUserUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        is ServerResponseException -> {
            (CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException())
        }

        else -> {
            // Types outside the listed ones are rethrown as the original exception, not the
            // converted one.
            exception
        }
    }
}
