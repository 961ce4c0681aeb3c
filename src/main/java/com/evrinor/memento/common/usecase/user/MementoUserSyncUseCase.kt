/*
 * Declares the contract for syncing a user's general state. The client side reads the plain state
 * together with a TransmittableHash and writes it back. The server side stores and returns only
 * the encrypted form, keyed by user id. The use case also defines two serializable error types.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.user.EvriNorUserId

import kotlinx.serialization.Serializable

import kotlin.jvm.Throws

object MementoUserSyncUseCase : UseCase {

    interface MementoUserSyncUseCaseClient : ClientUseCase {
        suspend fun getGeneralSyncState(): Pair<MementoUserSyncState, TransmittableHash>

        suspend fun updateGeneralSyncState(syncState: MementoUserSyncState)
    }

    interface MementoUserSyncUseCaseServer : ServerUseCase {
        @Throws(
            MementoUserNoSyncState::class,
        )
        fun getGeneralSyncState(userId: EvriNorUserId): EncryptedMementoUserSyncState

        fun updateGeneralSyncState(userId: EvriNorUserId, syncState: EncryptedMementoUserSyncState)
    }

    @Serializable
    class MementoUserDoesntExistException : MementoUserSyncUseCaseException()

    @Serializable
    class MementoUserNoSyncState : MementoUserSyncUseCaseException()

}
