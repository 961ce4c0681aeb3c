/*
 * Declares the ticket-refresh contract for a requesting Device. The client side suspends while it
 * asks for a new ticket, and the server side issues one synchronously. Both return a Device, and
 * failures come from a closed, serializable exception set.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.crypto.Device
import kotlinx.serialization.Serializable

object RefreshEvriNorTicketUseCase : UseCase {


    interface RefreshEvriNorTicketUseCaseClient: ClientUseCase {
        /**
         * Must be called from a coroutine or another suspend function.
         */
        suspend fun requestNewEvriNorTicket(requestorDevice: Device): Device
    }

    interface RefreshEvriNorTicketUseCaseServer: ServerUseCase {
        fun issueNewEvriNorTicket(requestorDevice: Device): Device
    }

    /**
     * Being sealed limits the failures to the subclasses declared here, and each one fixes its own
     * message text.
     */
    @Serializable
    sealed class RefreshEvriNorTicketUseCaseExceptions(override val message: String): UseCaseException()

    @Serializable
    class UserDoesntExist(): RefreshEvriNorTicketUseCaseExceptions("User doesnt exist")

    @Serializable
    class UserLockedOrBanned(): RefreshEvriNorTicketUseCaseExceptions("User locked or banned")

    @Serializable
    class StoredDeviceMismatchException(): RefreshEvriNorTicketUseCaseExceptions("Stored device mismatch")
}
