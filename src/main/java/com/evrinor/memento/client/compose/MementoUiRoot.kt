/*
 * Draws the app's root screen from the shared state-machine state. A navigation area is inset from
 * the system bars, and a full-size centered layer holds the overlay. When the identity state
 * reports the app as too old and that warning not yet seen, the layer also shows an alert dialog
 * over a tappable background; both send HideAppTooOldAlertDialog through the communicator's action
 * function.
 */
package com.evrinor.memento.client.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.overlay.Overlay
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.util.localInsets
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.HideAppTooOldAlertDialog
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.identity.client.compose.screens.registration.createAlertRegardingTheFailure

@Composable
fun MementoUiRoot(appState: State<SuperState>) {
    // The action function is the key for each remember below, so the click lambdas are rebuilt
    // only when it changes.
    val processAction = communicator()
    MementoTheme {
        // Both insets use LayoutDirection.Ltr, so start always takes the left navigation-bar inset
        // and end the right one, even in a right-to-left layout.
        Box(modifier = Modifier
            .padding(
                start = localInsets.current.navigationBarPaddingValues
                    .calculateStartPadding(layoutDirection = LayoutDirection.Ltr),
                top = localInsets.current.statusBarPaddingValues.calculateTopPadding(),
                end = localInsets.current.navigationBarPaddingValues.calculateEndPadding(
                    layoutDirection = LayoutDirection.Ltr
                ),
                bottom = localInsets.current.navigationBarPaddingValues.calculateBottomPadding()
            ),
        contentAlignment = Alignment.TopStart
        ) {
            MementoNavigationComposable(appState)
        }
        // Only top and bottom are padded here, so this layer spans the full width between the
        // system bars.
        Box(modifier = Modifier.fillMaxSize()
            .padding(top = localInsets.current.statusBarPaddingValues.calculateTopPadding(),
                bottom = localInsets.current.navigationBarPaddingValues.calculateBottomPadding())
        ,
            contentAlignment = Alignment.Center){

            Overlay(appState)
            // Reading appState.value here makes this block recompose whenever the state changes,
            // which shows or hides the dialog.
            val state = IdentitySubMachine.getIdentityState(appState.value)
            // Warn once that the app version is no longer supported
            if (state.appTooOld && !state.appTooOldSeen) {
                val alertState = createAlertRegardingTheFailure(
                    displayRegistrationError = true,
                    alertAction = remember(processAction) {
                        {
                            processAction(HideAppTooOldAlertDialog())
                        }
                    }
                )
                // Tapping the dim background dismisses the dialog the same way the alert's own
                // action does.
                DialogBackground(onClick = remember(processAction) {
                    {
                        processAction(HideAppTooOldAlertDialog())
                    }
                })
                EvriNorAlertDialogComposable(data = alertState)
            }
        }
    }
}
