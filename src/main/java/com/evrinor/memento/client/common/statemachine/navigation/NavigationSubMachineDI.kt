/*
 * Registers NavigationSubMachine as a Kodein singleton whose constructor argument is resolved from
 * the same container.
 */
@file:JvmName("NavigationSubMachineKt")

package com.evrinor.memento.client.common.statemachine.navigation

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

fun DI.MainBuilder.navigationSubmachine() {
    // Built on first retrieval and reused; instance() needs a binding for the constructor's
    // parameter type.
    bind { singleton { NavigationSubMachine(instance()) } }
}
