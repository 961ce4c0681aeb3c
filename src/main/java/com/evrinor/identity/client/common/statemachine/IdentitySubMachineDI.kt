/*
 * Wires the identity sub machine into a Kodein container.
 */
package com.evrinor.identity.client.common.statemachine

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers IdentitySubMachine as a singleton; the state machine, the key management, the seven
 * use-case clients and the persistor all resolve by type from this container.
 */
fun DI.MainBuilder.identitySubMachineDI() {
    // bind without an explicit type takes IdentitySubMachine from what the singleton block
    // returns.
    bind {
        singleton {
            // Each instance() is resolved by its parameter's type when the singleton is first
            // retrieved, so a missing binding fails then, not when the container is built.
            IdentitySubMachine(
                superMachine = instance(),
                clientKeyManagement = instance(),
                registrationUseCase = instance(),
                addDeviceUseCase = instance(),
                clientRefreshEvriNorTicketUseCase = instance(),
                getDeviceUseCase = instance(),
                modifyDeviceUseCase = instance(),
                getUserEmailUseCase = instance(),
                accountDeletionUseCase = instance(),
                persistor = instance()
            )
        }
    }
}
