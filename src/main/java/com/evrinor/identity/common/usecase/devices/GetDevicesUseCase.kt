/*
 * Declares the contract for listing a user's devices. The client asks with no arguments, while the
 * server is given the user id explicitly. Failures are serializable exceptions.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.EvriNorUserId
import kotlinx.serialization.Serializable

object GetDevicesUseCase : UseCase{
    interface GetDevicesUseCaseClient : ClientUseCase {
        suspend fun requestDeviceList(): List<Device>
    }

    interface GetDevicesUseCaseServer : ServerUseCase {
        fun provideDevicesForUser(userId: EvriNorUserId): List<Device>
    }


    /**
     * Being sealed, every failure of this use case must be declared in this file.
     */
    @Serializable
    sealed class GetDevicesUseCaseExceptions(override val message: String) : UseCaseException()

    @Serializable
    class UserDoesntExist : GetDevicesUseCaseExceptions("User doesnt exist")
}
