/*
 * Binds ClientKeyManagement to ClientKeyManagementImpl in a Kodein builder, resolving both
 * constructor arguments from the container.
 */
@file:JvmName("ClientKeyManagementImplKt")

package com.evrinor.common.client.components

import com.evrinor.common.components.ClientKeyManagement
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

fun DI.MainBuilder.clientKeyManagementImplDI() {
    // Singleton scope: one instance per container, created on first retrieval and then shared.
    bind<ClientKeyManagement>() with singleton {
        ClientKeyManagementImpl(
            instance(tag = "RootSignaturePublicKey"),
            instance()
        )
    }
}
