/*
 * Defines the user email lookup as one UseCase object holding a serializable result wrapper, a
 * sealed error family and separate server and client contracts; the server variant takes an
 * explicit user ID, whereas the client variant takes none and suspends.
 */
package com.evrinor.identity.common.usecase.users.info

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.EvriNorUserId

import kotlinx.serialization.Serializable

object GetUserEmailUseCase :  UseCase {
    @Serializable
    data class UserEmail(val email: String) : Transmittable


    @Serializable
    sealed class GetUserEmailUseCaseException(override val message: String = "") : UseCaseException(message)

    /**
     * Passes no message, so it keeps the base's empty-string default.
     */
    @Serializable
    class UserIdMismatch() : GetUserEmailUseCaseException()


    interface GetUserEmailUseCaseServer : ServerUseCase {
        fun getUserEmail(userId: EvriNorUserId): String
    }


    interface GetUserEmailUseCaseClient : ClientUseCase {
        suspend fun getUserEmail(): String
    }
}
