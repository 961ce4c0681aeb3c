/*
 * Declares the server and client contracts for creating and reading a memento user, plus the
 * serializable exceptions they use. The server version receives the authenticated user id
 * alongside the creation request and returns a signed creation record. The client version sends
 * only the request and gets that record back paired with a signature public key.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.MementoUser
import kotlinx.serialization.Serializable

object MementoUserCrudUseCase : UseCase {
    /**
     * Server use cases
     */
    interface MementoUserCrudServer : ServerUseCase {
        fun requestMementoUserCreation(
            authenticatedUserId: EvriNorUserId,
            requestWithPublicKey: MementoUserCreationRequestWithPublicKey
        ): SignedMementoUserCreationRecord

        @Throws(MementoUserDoesntExistException::class)
        fun getMementoUser(authenticatedUserId: EvriNorUserId): MementoUser
    }

    /**
     * Client use case
     */
    interface MementoUserCrudUseCaseClient : ClientUseCase {
        suspend fun requestMementoUserCreation(mementoUserCreationRequestWithPublicKey: MementoUserCreationRequestWithPublicKey): Pair<SignaturePublicKey, SignedMementoUserCreationRecord>
        suspend fun getMementoUser(authenticatedUserId: EvriNorUserId): MementoUser
    }

    @Serializable
    sealed class CreateMementoUserUseCaseException(override val message: String = "") : UseCaseException(message)

    /**
     * Each subclass takes its message from MementoStrings.mementoCreateUserExceptionStrings rather
     * than from the throw site.
     */
    @Serializable
    class MementoUserCreationIdentityException : CreateMementoUserUseCaseException(MementoStrings.mementoCreateUserExceptionStrings.identityException)

    @Serializable
    class MementoUserAlreadyExists : CreateMementoUserUseCaseException(MementoStrings.mementoCreateUserExceptionStrings.userAlreadyExists)

    /**
     * getMementoUser declares this exception, yet it extends the creation exception base. A
     * handler for CreateMementoUserUseCaseException therefore catches it as well.
     */
    @Serializable
    class MementoUserDoesntExistException : CreateMementoUserUseCaseException(MementoStrings.mementoCreateUserExceptionStrings.userDoesntExist)
}
