/*
 * Resolves StateMachine by asking the container for ClientAppStateMachine, so both types lead to
 * whatever that binding supplies.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.StateMachine

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object StateMachineLookup : (NoArgBindingDI<*>) -> StateMachine {
    override fun invoke(singleton: NoArgBindingDI<*>): StateMachine = singleton.instance<ClientAppStateMachine>()
}
