/*
 * Assembles the memento client state machine. createStateMachine hands a DI builder and a creator
 * to StateMachineEnvironment, and registerMementoSubmachines attaches the sub machines that the DI
 * container provides. The caller's customStateMachineDi and afterMachineCreationBlock pass through
 * untouched, while appUnlockCode and processPreserver reach only the DI builder.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.StateMachineEnvironment
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.memento.client.common.statemachine.memento_user.MementoUserSubMachine
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageSubMachine
import com.evrinor.utils.threads.RelayStation

import kotlinx.coroutines.CoroutineDispatcher

import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Builds the state machine environment and hands back its relay of actions in and super states
 * out; wiring happens inside StateMachineEnvironment, not here.
 */
fun createStateMachine(
    stateMachineDispatcher: CoroutineDispatcher,
    customStateMachineDi: DI.MainBuilder.() -> Unit,
    afterMachineCreationBlock: (stateMachineDi: DI, creationTracker: StateMachine) -> Unit,
    appUnlockCode: String?,
    processPreserver: ((Boolean, String) -> Unit)? = null,
): RelayStation<Action, SuperState> {

    // The environment object itself is the returned relay; nothing is started or subscribed in
    // this function.
    return StateMachineEnvironment(
        dispatcher = stateMachineDispatcher,
        diBlock = StateMachineDiBuilder(
            appUnlockCode = appUnlockCode,
            customStateMachineDi = customStateMachineDi,
            processPreserver = processPreserver
        ),
        stateMachineCreator = StateMachineCreator(afterMachineCreationBlock)
    )
}

/**
 * Looks up each sub machine in the container and registers them in a fixed order: identity, user,
 * navigation, then file storage. If a binding is missing, its lookup throws before any later sub
 * machine is registered.
 */
fun StateMachine.registerMementoSubmachines(di: DI) {
    // The direct view resolves instances synchronously, so each lookup has finished before its
    // registerSubMachine call runs.
    val directDI = di.direct

    val identitySubMachine: IdentitySubMachine = directDI.instance()
    registerSubMachine(identitySubMachine)

    val mementoUserSubMachine: MementoUserSubMachine =
        directDI.instance()
    registerSubMachine(mementoUserSubMachine)

    val navigationSubMachine: NavigationSubMachine =
        directDI.instance()
    registerSubMachine(navigationSubMachine)

    val remoteFileStorageSubmachine: UserFileStorageSubMachine =
        directDI.instance()
    registerSubMachine(remoteFileStorageSubmachine)

}
