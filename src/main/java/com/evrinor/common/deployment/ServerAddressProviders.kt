/*
 * Supplies the identity and memento server base addresses, plus Kodein bindings that register one
 * provider of each per container.
 */
package com.evrinor.common.deployment

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

/**
 * Base address (scheme, host and port) of the identity server, setting "identity.server.address".
 */
open class IdentityServerAddressProvider {
    /**
     * Open so a subclass can return another address; the base getter rereads the setting on each
     * access.
     */
    open val identityServerAddress: String
        get() = DeploymentSettings.get("identity.server.address")
}

/**
 * Base address (scheme, host and port) of the memento server, setting "memento.server.address".
 */
open class MementoServerAddressProvider {
    open val mementoServerAddress: String
        get() = DeploymentSettings.get("memento.server.address")
}

/**
 * The singleton provider still rereads its setting on each property access, so only the provider
 * object is shared, not a fixed address.
 */
fun DI.Builder.identityServerAddressProvider() {
    bind<IdentityServerAddressProvider> { singleton { IdentityServerAddressProvider() } }
}

fun DI.Builder.mementoServerAddressProvider() {
    bind<MementoServerAddressProvider> { singleton { MementoServerAddressProvider() } }
}
