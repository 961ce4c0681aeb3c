/*
 * Resolves the ClientAppStateMachine from an already built DI container, passes it with that
 * container to the supplied callback, then returns it.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.StateMachine
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal class StateMachineCreator(
    val afterMachineCreationBlock: (DI, StateMachine) -> Unit
): (DI) -> StateMachine {

    override fun invoke(builtDi: DI): StateMachine {
        val directDI = builtDi.direct
        val createdStateMachine: StateMachine = directDI.instance<ClientAppStateMachine>()
        // The callback runs before the return, so the caller gets a machine it has already set up.
        afterMachineCreationBlock.invoke(builtDi, createdStateMachine)
        return  createdStateMachine
    }
}
