/*
 * Renders the current screen from the application state by reading the navigation sub-state and
 * switching on the token at the top of its back stack. Each branch pulls the sub-state its screen
 * needs out of the same SuperState and wraps it in a fresh State holder. Some tokens compose two
 * screens together.
 */
package com.evrinor.memento.client.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.evrinor.common.client.ui.NavigationToken
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.identity.client.common.ui.CodeEntryScreenNavigationToken
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.SyncScreenNavigationToken
import com.evrinor.identity.client.compose.screens.add_device.AdderAddDeviceScreen
import com.evrinor.identity.client.compose.screens.registration.CodeEntryScreen
import com.evrinor.identity.client.compose.screens.registration.RegisterScreen
import com.evrinor.identity.client.compose.screens.registration.SyncScreen
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageSubMachine
import com.evrinor.memento.client.compose.screens.SplashScreenComposable
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserScreen
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreen
import com.evrinor.memento.client.compose.screens.welcome.MementoWelcomeScreen
import com.evrinor.memento.common.localization.MementoStrings

@Composable
fun MementoNavigationComposable(applicationState: State<SuperState>) {
    // Re-read on every recomposition, so a change to applicationState that pushes or pops a token
    // changes which branch runs.
    val uiState = NavigationSubMachine.getNavigationState(applicationState.value)
    if (uiState.backStack.isNotEmpty()) {
        // Only the top token is shown, and tokens further down the stack are not rendered. The
        // cast throws a ClassCastException if the top element is not a NavigationToken.
        val token = uiState.backStack.peek() as NavigationToken
        when (token) {
            is SplashScreenNavigationToken -> {
                SplashScreenComposable()
            }
            is SyncScreenNavigationToken -> {
                // mutableStateOf creates a new holder on each recomposition without remember, so
                // the screen receives a snapshot of the identity sub-state taken from the latest
                // applicationState, not a state that updates itself.
                SyncScreen(
                    state = mutableStateOf(IdentitySubMachine.getIdentityState(applicationState.value)),
                    appTitle = MementoStrings.mementoLabel
                )
            }
            is CodeEntryScreenNavigationToken -> {
                CodeEntryScreen(
                    state = mutableStateOf(IdentitySubMachine.getIdentityState(applicationState.value)),
                    appTitle = MementoStrings.mementoLabel
                )
            }
            is RegisterScreenNavigationToken -> {
                RegisterScreen(
                    state = mutableStateOf(IdentitySubMachine.getIdentityState(applicationState.value)),
                    appTitle = MementoStrings.mementoLabel
                )
            }
            is MementoWelcomeScreenNavigationToken -> {
                val userFileStorageState = UserFileStorageSubMachine.getUserFileStorageState(applicationState.value)
                MementoWelcomeScreen(
                    storageState = mutableStateOf(userFileStorageState)
                )

            }
            is AdderAddDeviceScreenToken -> {
                // Both the file browser and the add-device screen are emitted for this token, with
                // the file browser first. The settings-based variant below follows the same
                // pattern, pairing the add-device screen with the settings screen.
                FileBrowserScreen(
                    applicationState = applicationState,
                    storageState = mutableStateOf(UserFileStorageSubMachine.getUserFileStorageState(applicationState.value))
                )
                AdderAddDeviceScreen(
                    state = mutableStateOf(IdentitySubMachine.getIdentityState(applicationState.value)),
                )
            }
            is AdderAddDeviceScreenInSettingsToken -> {
                MementoSettingsScreen(applicationState)
                AdderAddDeviceScreen(mutableStateOf(IdentitySubMachine.getIdentityState(applicationState.value)))
            }

            is FileBrowserScreenToken -> {
                FileBrowserScreen(
                    applicationState = applicationState,
                    storageState = mutableStateOf(UserFileStorageSubMachine.getUserFileStorageState(applicationState.value))
                )
            }
            is MementoSettingsScreenToken -> {
                MementoSettingsScreen(
                    applicationState = applicationState
                )
            }
            else -> {
                // Reached for any token this when does not list, for example the identity screens'
                // other tokens. It prints the whole navigation state, not just the token.
                Text("Unknown UiScreen: $uiState")
            }
        }
    } else {
        // An empty back stack shows a placeholder text instead of throwing from peek.
        Text("MainScreen")
    }
}
