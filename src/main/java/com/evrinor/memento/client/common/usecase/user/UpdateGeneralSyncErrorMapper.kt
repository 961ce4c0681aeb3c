/*
 * Maps a failed general-update sync call to a thrown exception, chosen by the type that the
 * platform handler converts the raw exception into.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCaseException
import io.ktor.client.plugins.ServerResponseException

/**
 * Every branch throws, so no EmptyResponse is ever returned.
 */
internal suspend fun updateGeneralSyncErrorMapper(exception: Exception): EmptyResponse {
    // Converted sync, server and network errors are thrown through toUseCaseUnionException, a Ktor
    // 5xx becomes a general server error, and anything else is rethrown as is.
    when(val handledClientException = PlatformKtorExceptionHandler.handleClientException(exception)) {
        is MementoUserSyncUseCaseException -> throw handledClientException.toUseCaseUnionException()
        is CommonServerException -> throw handledClientException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> throw handledClientException.toUseCaseUnionException()
        is ServerResponseException -> throw CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> throw exception
    }
}
