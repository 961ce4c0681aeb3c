/*
 * Turns an exception from a remote storage provider request into the exception that is rethrown;
 * retrieveRemoteStorageProviders passes it to retryBlock as the final mapper.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import io.ktor.client.plugins.ServerResponseException

fun Exception.mapProvidersCredentialsException(): Nothing {
    val maybeClientConvertedException: Exception? = com.evrinor.common.util.PlatformKtorExceptionHandler.handleClientException(this)
    // Matching uses the platform-converted exception, but the fallback rethrows the original
    // receiver, and the ServerResponseException message is taken from the receiver too.
    throw when (maybeClientConvertedException) {
        is ManageRemoteStorageCredentialsUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        is ServerResponseException -> {
            // Server returned 500
            CommonServerException.GeneralServerException("Server returned 500: ${message}").toUseCaseUnionException()
        }
        else -> this
    }
}
