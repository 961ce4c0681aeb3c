/*
 * Creates the ClientAppStateMachine for a DI binding. When invoked with the binding context, it
 * fetches the CoroutineScope tagged STATE_MACHINE_SCOPE, passes the container's DI along, and
 * forwards the optional processPreserver unchanged.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.STATE_MACHINE_SCOPE

import kotlinx.coroutines.CoroutineScope

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal class ClientAppStateMachineProvider(
    val processPreserver: ((Boolean, String) -> Unit)?,
): (NoArgBindingDI<*>) -> ClientAppStateMachine {
    override fun invoke(singleton: NoArgBindingDI<*>): ClientAppStateMachine {
        return ClientAppStateMachine(
            singleton.instance<CoroutineScope>(
                tag = STATE_MACHINE_SCOPE,
            ),
            singleton.di,
            processPreserver = processPreserver,
        )
    }
}
