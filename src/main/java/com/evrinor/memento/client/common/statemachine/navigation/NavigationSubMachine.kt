/*
 * Keeps the app's screen back stack as one sub-state of a larger state machine, changing it in
 * response to navigation actions, identity actions and device reset. At startup an empty stack
 * gets one first screen, chosen from the identity sub-state. Each handled action yields a
 * NavigationState built with copy, or a fresh one on reset. Companion extensions find this
 * sub-state in the super state's map by the class's simple name, either as a one-off read or as a
 * flow of state changes.
 */
package com.evrinor.memento.client.common.statemachine.navigation

import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.client.ui.NavigationAction
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.client.ui.RemoveLastFromStack
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.Excuse
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.SubMachine
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.IdentityAction
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.memento.client.compose.FileBrowserScreenToken
import com.evrinor.memento.client.compose.MementoWelcomeScreenNavigationToken
import com.evrinor.utils.collections.Stack
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

class NavigationSubMachine(
    superMachine: StateMachine,
    restoredState: NavigationState = NavigationState()
) :
    SubMachine<NavigationState>(
        restoredState,
        superMachine
    ) {
    /**
     * Only these action types reach handleAction, whose else branch throws, so any type added here
     * also needs a branch there.
     */
    override val listeningForActionTypes: List<KClass<*>> =
        listOf(
            NavigationAction::class,
            IdentityAction::class,
            ResetDevice::class
        )

    /**
     * Registers NavigationState as a polymorphic subclass of State, so it can be serialized where
     * State values are.
     */
    override fun provideStateSerializersModule(): SerializersModule = SerializersModule {
        polymorphic(State::class) {
            subclass(NavigationState::class, NavigationState.serializer())
        }
    }


    override fun askToDestroy(currentState: SuperState): List<Excuse> {
        TODO("not implemented yet")
    }

    /**
     * A supplied state whose stack is not empty is returned as is. The identity state is read
     * through IdentitySubMachine, so it must be readable by the time this runs.
     */
    override fun prepareInitialState(suppliedInitialState: NavigationState): NavigationState {
        val identityState = with(IdentitySubMachine) {
            superState().identityState
        }
        // An empty back stack starts on the file browser once the device is registered, otherwise on registration
        val filePreparedState = if (suppliedInitialState.backStack.isEmpty()) {
            if (identityState.deviceRegistered) {
                suppliedInitialState.copy(
                    backStack = suppliedInitialState.backStack.push(FileBrowserScreenToken)
                )
            } else {
                suppliedInitialState.copy(
                    backStack = suppliedInitialState.backStack.push(RegisterScreenNavigationToken),
                )
            }
        } else {
            suppliedInitialState
        }
        return filePreparedState
    }

    override suspend fun handleAction(
        superstate: SuperState,
        substate: NavigationState,
        action: Action
    ): NavigationState {
        return when (action) {
            is NavigationAction -> {
                handleNavigationAction(superstate, substate, action)
            }
            is IdentityAction -> handleIdentityAction(superstate, substate, action)
            is ResetDevice -> {
                // Throws away the whole previous stack, whatever it held, leaving only the
                // registration screen.
                NavigationState(Stack(mutableListOf(RegisterScreenNavigationToken)))
            }
            else -> {
                // Reachable only if listeningForActionTypes gains a type that has no branch above.
                throw RuntimeException("Undexpected action $action")
            }
        }
    }

    fun handleNavigationAction(
        superstate: SuperState,
        substate: NavigationState,
        action: Action
    ): NavigationState {
        // Any other navigation action leaves the substate as it is.
        val newSubstate = when (action) {
            is AddToStack -> substate.copy(
                backStack = substate.backStack.push(action.screen)
            )
            is RemoveFromStack -> substate.copy(backStack = substate.backStack.remove(action.screen))
            is RemoveLastFromStack -> substate.copy(backStack = substate.backStack.removeLast())
            is BackPressed -> {
                logger.debug("Back pressed")
                // pop returns a pair, and only its first element, the shortened stack, is kept.
                substate.copy(backStack = substate.backStack.pop().first)
            }
            is DismissWelcomeAndAddBrowser -> {
                // The welcome screen is dropped only when it is on top; deeper copies stay in
                // place.
                val oldBackStack = if (substate.backStack.peek() == MementoWelcomeScreenNavigationToken) {
                    substate.backStack.pop().first
                } else {
                    substate.backStack
                }
                // This tests the top of the original stack, not oldBackStack. With the welcome
                // screen on top, that top is not the browser, so the browser is pushed. With the
                // browser already on top, the stack is kept unchanged.
                val newBackStack = if (substate.backStack.peek() != FileBrowserScreenToken) {
                    oldBackStack.push(FileBrowserScreenToken)
                } else {
                    oldBackStack
                }
                substate.copy(backStack = newBackStack)
            }
            else -> substate
        }

        return newSubstate
    }

    companion object {


        val SuperState.navigationState
            get() : NavigationState {
                // The key is the simple class name, so this throws for an anonymous class, and
                // again if the super state has no entry under that key.
                val identifier = NavigationState::class.simpleName
                    ?: throw RuntimeException("Anonymous class")
                return if (submachineStates.containsKey(identifier)) {
                     // Unchecked cast: an entry of another type under this key throws a
                     // ClassCastException.
                     submachineStates[identifier] as NavigationState
                } else {
                    throw RuntimeException("$identifier state not found in super state.")
                }
            }

        // Another JVM name, as the navigationState getter already compiles to getNavigationState(SuperState).
        @JvmName("navigationStateOf")
        fun getNavigationState(superState: SuperState): NavigationState = superState.navigationState

        val StateMachine.navigationStateFlow
            get() : Flow<NavigationState> {
                val identifier = NavigationState::class.simpleName
                    ?: throw RuntimeException("Anonymous class")
                // The key is checked only once, against currentState(), when the property is read.
                // Later emissions are cast without a check, so an emission lacking the entry
                // throws at the cast.
                return if (currentState().submachineStates.containsKey(identifier)) {
                    stateChangeFlow().map {
                        it.submachineStates[identifier] as NavigationState
                    }
                } else {
                    throw RuntimeException("$identifier state not found in super state.")
                }
            }

    }
}
