/*
 * Turns a failed Memento user creation request into a thrown exception and never returns the key
 * and record pair. The declared pair type lets the call stand where that result is expected. The
 * converted exception from handleClientException selects the branch, and every branch yields a
 * Throwable that is thrown.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.memento.common.usecase.user.SignedMementoUserCreationRecord

import io.ktor.client.plugins.ServerResponseException

// Converts a failed Memento user creation request into the use case's exception and throws it.
internal suspend fun throwRequestMementoUserCreationException(exception: Exception): Pair<SignaturePublicKey, SignedMementoUserCreationRecord> {
    val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)
    // The use case's own exception, server errors and network errors each go through
    // toUseCaseUnionException. A Ktor ServerResponseException is first wrapped as a
    // GeneralServerException carrying the original message.
    throw when (maybeClientConvertedException) {
        is MementoUserCrudUseCase.CreateMementoUserUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        is ServerResponseException -> {
            (CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException())
        }

        else -> {
            // Any other type is rethrown unchanged as the original exception.
            exception
        }
    }
}
