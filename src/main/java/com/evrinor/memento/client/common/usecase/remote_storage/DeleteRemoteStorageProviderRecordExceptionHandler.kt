/*
 * Handles delete requests the same way the add-provider handler handles add requests. After
 * PlatformKtorExceptionHandler.handleClientException, use-case, common server and network
 * exceptions become the use case's union exception. A ServerResponseException becomes a
 * GeneralServerException that keeps the original message. Because every branch throws, no
 * TransmittableHash is ever returned.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.util.PlatformKtorExceptionHandler
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import io.ktor.client.plugins.ServerResponseException

// Converts the final failure of a delete-record request into the use case's exception and throws it.
internal val deleteRemoteStorageProviderRecordExceptionHandler: suspend (Exception) -> TransmittableHash = {
    throw when (val maybeClientConvertedException = PlatformKtorExceptionHandler.handleClientException(it)) {
        is ManageRemoteStorageCredentialsUseCaseException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonServerException -> maybeClientConvertedException.toUseCaseUnionException()
        is CommonClientException.NetworkException -> maybeClientConvertedException.toUseCaseUnionException()
        is ServerResponseException -> CommonServerException.GeneralServerException("Server returned 500: ${it.message}").toUseCaseUnionException()
        else -> {
            // For unmatched types, the original `it` is rethrown and the converted value is
            // discarded.
            it
        }
    }
}
