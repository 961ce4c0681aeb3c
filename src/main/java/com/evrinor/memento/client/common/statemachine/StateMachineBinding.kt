/*
 * Produces, from a given DI.MainBuilder, a singleton binding for StateMachine whose creator is
 * StateMachineLookup. Kodein runs that creator once, on first retrieval, and reuses the result.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.StateMachine

import org.kodein.di.DI
import org.kodein.di.bindings.DIBinding
import org.kodein.di.singleton

internal class StateMachineBinding(private val builder: DI.MainBuilder) : () -> DIBinding<*, *, StateMachine> {
    override fun invoke(): DIBinding<*, *, StateMachine> {
        // StateMachine resolves to the ClientAppStateMachine singleton
        return builder.singleton(
            creator = StateMachineLookup
        )
    }
}
