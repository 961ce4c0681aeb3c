/*
 * Maps a failed encrypted user sync call to a thrown exception, chosen by the type that the
 * platform handler converts the raw exception into.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCaseException
import io.ktor.client.plugins.ServerResponseException

/**
 * Never returns normally: every branch throws, so no sync state is ever produced.
 */
internal suspend fun encryptedSyncErrorMapper(exception: Exception): EncryptedMementoUserSyncState {
    // A Ktor 5xx response becomes a general server error built from the original exception's
    // message, and unmatched types are rethrown unchanged.
    when(val handledClientException = PlatformKtorExceptionHandler.handleClientException(exception)) {
        is MementoUserSyncUseCaseException -> throw handledClientException.toUseCaseUnionException()
        is CommonServerException -> throw handledClientException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> throw handledClientException.toUseCaseUnionException()
        is ServerResponseException -> throw CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> throw exception
    }
}
