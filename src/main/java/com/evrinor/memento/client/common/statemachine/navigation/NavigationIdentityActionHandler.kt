/*
 * Turns identity actions into changes of the navigation back stack and returns the navigation
 * substate unchanged for any other action. Each handled case builds a new state with the data
 * class copy and chains stack calls that run in the written order. A connector code request pushes
 * code entry. Registering the first device takes out the code entry and register screens and then
 * pushes the welcome screen. On the adding side, both success and failure take both add-device
 * screen tokens off the stack.
 */
package com.evrinor.memento.client.common.statemachine.navigation

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.AddDeviceRequestFailed
import com.evrinor.identity.client.common.statemachine.AdderSideAddedOnboardingPackage
import com.evrinor.identity.client.common.statemachine.ConnectorCodeRequestSuccess
import com.evrinor.identity.client.common.statemachine.InitialDeviceSuccessfullyRegistered
import com.evrinor.identity.client.common.statemachine.NewDeviceOnboardingDone
import com.evrinor.identity.client.common.ui.CodeEntryScreenNavigationToken
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.memento.client.compose.AdderAddDeviceScreenInSettingsToken
import com.evrinor.memento.client.compose.AdderAddDeviceScreenToken
import com.evrinor.memento.client.compose.FileBrowserScreenToken
import com.evrinor.memento.client.compose.MementoWelcomeScreenNavigationToken

/**
 * The when branches on the runtime type of action, and only the five listed identity action types
 * give a state that differs from substate.
 */
fun handleIdentityAction(superstate: SuperState, substate: NavigationState, action: Action): NavigationState {
    when (action) {
        is ConnectorCodeRequestSuccess -> {
            return substate.copy(
                backStack = substate.backStack.push(CodeEntryScreenNavigationToken)
            )
        }

        is InitialDeviceSuccessfullyRegistered -> {
            // The push comes after both removals, so the removals cannot touch the welcome token
            // added here.
            return substate.copy(
                backStack = substate.backStack.remove(CodeEntryScreenNavigationToken)
                    .remove(RegisterScreenNavigationToken)
                    .push(MementoWelcomeScreenNavigationToken)
            )
        }

        is NewDeviceOnboardingDone -> {
            // The last entry is dropped before the file browser is pushed, so the browser takes
            // its place rather than stacking on top of it.
            return substate.copy(
                backStack = substate.backStack.removeLast()
                    .push(FileBrowserScreenToken)
            )
        }

        is AdderSideAddedOnboardingPackage -> {
            return substate.copy(
                backStack = substate.backStack.remove(AdderAddDeviceScreenToken)
                    .remove(AdderAddDeviceScreenInSettingsToken)
            )
        }

        is AddDeviceRequestFailed -> {
            // Failure ends the same way as success: both add-device screens leave the stack.
            return substate.copy(
                backStack = substate.backStack.remove(AdderAddDeviceScreenToken)
                    .remove(AdderAddDeviceScreenInSettingsToken)
            )
        }

        else -> return substate
    }

}
