/*
 * Hosts a state machine on its own coroutine scope and dependency container and relays between it
 * and another side. Incoming actions reach the state machine through receive, the current state is
 * read through synchronizedRetrieval, and every state change is copied and pushed to the handler
 * set through setOtherWayConnection. Construction order matters: the scope binding first, then the
 * caller's bindings, then the state machine, then the observer.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.threads.ObservationTracker
import com.evrinor.utils.threads.RelayStation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

class StateMachineEnvironment(
    dispatcher: CoroutineDispatcher,
    diBlock: DI.MainBuilder.() -> Unit,
    stateMachineCreator: (DI) -> StateMachine
) : RelayStation<Action, SuperState> {

    /**
     * Created on first use, which is the first setOtherWayConnection call.
     */
    private val logger: Logger by lazy {
        LoggerFactory.createLogger(this::class.simpleName!!)
    }
    public val di : DI
    public val stateMachine: StateMachine

    /**
     * Holds what observeStateChanges returned for the observer registered in init.
     */
    val observationTracker : ObservationTracker

    var connectionBackToOriginatingSide : (suspend (SuperState) -> Unit)? = null

    init {
        val supervisor = SupervisorJob()
        // The scope uses a SupervisorJob, so one failing child coroutine does not cancel the other
        // coroutines started in it.
        val stateMachineScope = CoroutineScope(dispatcher + supervisor)
        val scopeProvider: DI.MainBuilder.() -> Unit = {
            bind<CoroutineScope>(tag = STATE_MACHINE_SCOPE) {
                singleton {
                    // Bound as a singleton, so every resolution under STATE_MACHINE_SCOPE yields
                    // this same scope.
                    stateMachineScope
                }
            }
        }
        // The scope binding is added before diBlock, so the state machine's dependencies can
        // resolve it under STATE_MACHINE_SCOPE.
        di = DI(init = {
            fullContainerTreeOnError = true
            scopeProvider()
            diBlock()
        })
        // The state machine is created only after the DI container is complete, since the creator
        // resolves its dependencies from it.
        stateMachine = stateMachineCreator(di)
        // Forward every state change to the other side, if one is connected
        observationTracker = stateMachine.observeStateChanges {
            // Each state is copied before forwarding; nothing is sent while no connection has been
            // set.
            connectionBackToOriginatingSide?.invoke(it.copy())
        }
    }

    override suspend fun synchronizedRetrieval(): SuperState {
        return stateMachine.currentState()
    }

    /**
     * Each incoming action is handed straight to the state machine; the resulting state reaches
     * the other side through the observer.
     */
    override suspend fun receive(message: Action) {
        stateMachine.process(message)
    }

    /**
     * Replaces any earlier handler; only the latest one receives state changes.
     */
    override fun setOtherWayConnection(handler: suspend (SuperState) -> Unit) {
        logger.debug("Setting other way callback")
        // The wrapper only forwards to handler; the state was already copied in the observer.
        connectionBackToOriginatingSide = {
            handler(it)
        }
    }
}
