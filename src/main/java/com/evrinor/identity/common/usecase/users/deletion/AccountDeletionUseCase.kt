/*
 * Declares the account-deletion contract as a client side, which deletes with no arguments, and a
 * server side, which takes the user id to delete, plus a serializable exception family for client
 * failures.
 */
package com.evrinor.identity.common.usecase.users.deletion

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.user.EvriNorUserId
import kotlinx.serialization.Serializable

object AccountDeletionUseCase : UseCase {
    interface AccountDeletionUseCaseClient : ClientUseCase {
        suspend fun deleteAccount()
    }

    @Serializable
    sealed class AccountDeletionUseCaseClientException(
        override val message: String = "",
    ) : UseCaseException(message)

    /**
     * Carries an empty message, taken from the parent's default.
     */
    @Serializable
    class UserIdMismatch() : AccountDeletionUseCaseClientException()

    interface AccountDeletionUseCaseServer : ServerUseCase {
        fun deleteAccount(userId: EvriNorUserId)
    }
}
