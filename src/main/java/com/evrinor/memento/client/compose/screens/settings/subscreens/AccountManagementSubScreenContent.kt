/*
 * Renders the account-management settings pane: a title row, explanatory text, the user's e-mail
 * status and, once an address is known, account deletion and subscription controls. The identity
 * state is only read here. The e-mail fetch and the account deletion go out as actions through the
 * communicator's function. Navigation and the delete-confirmation flag live in the caller's
 * settings state, which is rewritten with copy so its other fields are kept. userEmail has three
 * meanings: null while loading, empty after a failed fetch, and otherwise the address.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.common.statemachine.UserRequestedDeleteUserAccount
import com.evrinor.identity.client.common.statemachine.UserRequestedGetUserEmailRequest
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.compose.screens.payments.SubscriptionManagement
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen
import com.evrinor.memento.common.localization.MementoStrings

/**
 * isSmall selects the narrow layout, where the title row also acts as a back button to the
 * selection screen.
 */
@Composable
fun AccountManagementSubScreenContent(
    identityState: State<IdentityState>,
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>,
    isSmall: Boolean = false
) {

    // Both requests in this composable, the e-mail fetch and the account deletion, are sent
    // through this function.
    val processAction = communicator()
    // Delegates to the caller's MutableState, so each assignment below updates the shared settings
    // state; remember keeps the instance passed on first composition.
    var settingsScreenState by remember { settingsScreenStateMutable }

    // Request the e-mail whenever it is not known yet
    SideEffect {
        // SideEffect runs after every successful recomposition, so while the e-mail stays null or
        // empty, including the empty value left by a failed fetch, the request is sent again each
        // time.
        if (identityState.value.userEmail.isNullOrEmpty()) {
            processAction(UserRequestedGetUserEmailRequest)
        }
    }

    Box(modifier = Modifier) {

        Column(
            modifier = Modifier
                .padding(
                    start = 24.dp,
                    top = 24.dp
                ).widthIn(min = 100.dp, max = 816.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The click navigates only in the narrow layout; in the wide layout the row is
            // clickable but changes nothing.
            Row(modifier = Modifier.clickable {
                if (isSmall) {
                    settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
                }
            }, verticalAlignment = Alignment.CenterVertically) {
                if (isSmall) {
                    Image(
                        painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                        contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .sizeIn(maxHeight = 24.dp),
                        colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                    )
                }
                Text(
                    text = MementoStrings.accountManagementStrings.title,
                    color = EvriNorColors.Primary800.composeColor(),
                    style = EvriNorTextStyles.h4
                    )
            }
            Text(
                text = MementoStrings.accountManagementStrings.aboutText,
                modifier = Modifier.padding(top = 32.dp),
                color = EvriNorColors.Shade900.composeColor(),
                style = EvriNorTextStyles.bodyXSmall
            )

            // Maps the three e-mail states to display text: null gives the loading string, an
            // empty string the failure string, and anything else the address itself.
            val finalEmail = when (identityState.value.userEmail) {
                null -> {
                    MementoStrings.accountManagementStrings.loadingEmail
                }
                else -> {
                    if (identityState.value.userEmail == "") {
                        MementoStrings.accountManagementStrings.failedGettingEmail
                    } else {
                        identityState.value.userEmail
                    }

                }
            }
            // The label and value are joined, for example yourEmail followed by loadingEmail while
            // the fetch is pending.
            Text(text = MementoStrings.accountManagementStrings.yourEmail + finalEmail, modifier = Modifier.padding(top = 16.dp))
            // Deletion and subscription controls need a known address, so they stay hidden while
            // loading and after a failure.
            if(!identityState.value.userEmail.isNullOrEmpty()) {
                Button(
                    onClick = {
                        settingsScreenState  = settingsScreenState.copy(showDeleteConfirmation = true)
                    }
                ) {
                    Text(MementoStrings.accountManagementStrings.deleteMyAccount)
                }
                SubscriptionManagement()
            }
        }
        // The dialog follows only the shared flag, so it also shows when the caller's state
        // already has the flag set on entry.
        if (settingsScreenState.showDeleteConfirmation) {
            // Both callbacks clear the flag first; only accept also sends the delete request, so
            // dismissing never touches the account.
            DeleteAccountDialog(
                onDismiss = {
                    settingsScreenState = settingsScreenState.copy(showDeleteConfirmation = false)
                },
                onAccept = {
                    settingsScreenState = settingsScreenState.copy(showDeleteConfirmation = false)
                    processAction(UserRequestedDeleteUserAccount)
                }
            )
        }
    }


}
