/*
 * Builds a KnownServerManagement by resolving three dependencies from the binding's DI context:
 * the client use case that fetches server identity chains, and the identity and memento server
 * address providers.
 */
package com.evrinor.common.client.components

import com.evrinor.common.deployment.IdentityServerAddressProvider
import com.evrinor.common.deployment.MementoServerAddressProvider
import com.evrinor.common.usecase.identity.ServerIdentityUseCase
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object KnownServerManagementCreator : (NoArgBindingDI<Any>) -> KnownServerManagement {
    override fun invoke(singleton: NoArgBindingDI<Any>): KnownServerManagement {
        // The singleton runs this once, on first retrieval, so the dependencies resolve only then.
        return KnownServerManagement(
                singleton.instance<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>(),
                singleton.instance<IdentityServerAddressProvider>(),
                singleton.instance<MementoServerAddressProvider>(),
        )
    }
}
