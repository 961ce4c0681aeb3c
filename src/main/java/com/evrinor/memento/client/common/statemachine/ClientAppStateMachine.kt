/*
 * The root state machine of the client app. Its constructor launches a coroutine on the given
 * scope that sends a ClientCreated action into its own processing. Before submachines handle an
 * action, it logs that action. When asked to be destroyed, it collects the objections (excuses) of
 * every submachine.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.Excuse
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware

class ClientAppStateMachine(
    scope: CoroutineScope,
    override val di: DI,
    initialState: SuperState = SuperState("Memento-Client-App"),
    processPreserver: ((Boolean, String) -> Unit)? = null,
) : StateMachine(initialState, scope, processPreserver = processPreserver), DIAware {


    init {
        scope.launch {
            logger.debug("Client created, broadcasting event")
            process(ClientCreated())
        }
    }

    override fun preSubmachineActionHandling(currentState: SuperState, action: Action): SuperState {
        logger.debug("Supermachine processing ${action}")
        when (action) {
            is ClientCreated -> logger.debug("Client created ${action.debug}")
        }

        // The state is returned unchanged, since actions are only logged here.
        return currentState
    }

    override fun askToDestroy(currentState: SuperState): List<Excuse> {
        // The excuses from all submachines are joined into one list, which is empty if there are
        // no submachines.
        return submachineList.flatMap {
            it.askToDestroy(currentState)
        }
    }
}
