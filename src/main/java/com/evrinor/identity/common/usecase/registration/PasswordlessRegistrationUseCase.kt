/*
 * Declares the contract for registering without a password: a sealed exception family plus
 * matching server and client interfaces. Each exception subclass passes a fixed localized message
 * from IdentityStrings to its base, and all are @Serializable. Both interfaces offer a
 * connector-code request that returns a PotentialUserId and a registration call that returns a
 * Device. The client versions are suspend functions, while the server versions are plain blocking
 * ones.
 */
package com.evrinor.identity.common.usecase.registration

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.identity.common.localization.IdentityStrings
import kotlinx.serialization.Serializable

object PasswordlessRegistrationUseCase : UseCase {
    @Serializable
    sealed class PasswordlessRegistrationUseCaseException(override val message: String = "") : UseCaseException(message)

    @Serializable
    class InvalidConnectorCode : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.invalidConnectorCode)

    @Serializable
    class ConnectorCodeExpired : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.connectorCodeExpired)

    @Serializable
    class InvalidEmail : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.invalidEmail)

    @Serializable
    class UserAlreadyExists : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.userAlreadyExists)

    @Serializable
    class UserDoesntExist : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.userDoesntExist)

    @Serializable
    class UserNotAllowed : PasswordlessRegistrationUseCaseException(IdentityStrings.passwordlessRegistrationExceptionStrings.userNotAllowed)

    interface PasswordlessRegistrationUseCaseServer : ServerUseCase {
        fun requestConnectorCode(
            codeRequest: PasswordlessConnectorCodeRequest
        ): PotentialUserId

        @Throws(InvalidConnectorCode::class)
        fun registerInitialDevice(
            request: PasswordlessRegistrationRequest
        ): Device
    }

    interface PasswordlessRegistrationUseCaseClient : ClientUseCase {
        suspend fun requestConnectorCode(
            passwordlessConnectorCodeRequest: PasswordlessConnectorCodeRequest
        ): PotentialUserId

        /**
         * The client's call is named registerNew, while the server's is registerInitialDevice;
         * both take a PasswordlessRegistrationRequest.
         */
        suspend fun registerNew(
            passwordlessRegistrationRequest: PasswordlessRegistrationRequest
        ): Device
    }

}
