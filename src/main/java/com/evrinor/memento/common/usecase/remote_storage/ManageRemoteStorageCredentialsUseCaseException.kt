/*
 * Sealed, serializable base for credential-management use case failures; its message is
 * @Transient, so it is not serialized and restores as empty.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.UseCaseException
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
sealed class ManageRemoteStorageCredentialsUseCaseException(
        @Transient
        override val message: String = ""
): UseCaseException(message){

}
