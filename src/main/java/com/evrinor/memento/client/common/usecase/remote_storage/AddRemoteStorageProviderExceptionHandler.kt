/*
 * Passes the raw exception through PlatformKtorExceptionHandler.handleClientException and throws
 * based on the converted type. Use-case, common server and network exceptions become the use
 * case's union exception. A Ktor ServerResponseException is wrapped as a GeneralServerException
 * that carries the original message. Every branch ends in a throw, so the declared
 * RegisteredProviderCredentialsIdAndCurrentHash is never returned.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import io.ktor.client.plugins.ServerResponseException

// Converts the final failure of an add-provider request into the use case's exception and throws it.
internal val addRemoteStorageProviderExceptionHandler: suspend (Exception) -> RegisteredProviderCredentialsIdAndCurrentHash = { exception ->
    throw when (val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(exception)) {
        is ManageRemoteStorageCredentialsUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        is ServerResponseException -> CommonServerException.GeneralServerException("Server returned 500: ${exception.message}").toUseCaseUnionException()
        else -> {
            // For any other type, the original exception is thrown, not the value returned by
            // handleClientException.
            exception
        }
    }
}
