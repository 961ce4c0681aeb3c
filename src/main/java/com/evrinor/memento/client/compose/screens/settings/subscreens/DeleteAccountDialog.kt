/*
 * Shows a confirmation dialog for deleting the account, centred over the full screen. Localized
 * title and body text come from the account-management strings, and OK and Cancel come from the
 * common strings. The two callbacks are passed in by the caller: onAccept runs on the accept
 * action, and onDismiss runs on the refuse action and is also given to the background.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.evrinor.common.client.compose.shared.ConfirmationDialog
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogText
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.memento.common.localization.MementoStrings

@Composable
internal fun DeleteAccountDialog(
    onDismiss: () -> Unit,
    onAccept: () -> Unit
) {
    // The dialog text is rebuilt on every recomposition and is not remembered.
    val confirmationText = MementoStrings.accountManagementStrings.let {
        EvriNorAlertDialogText(
            title = it.deleteAccountConfirmationTitle,
            text = it.deleteAccountConfirmation,
            acceptText = EvriNorStrings.commonStrings.ok,
            refuseText = EvriNorStrings.commonStrings.cancel
        )
    }
    val confirmationDialogData = ConfirmationDialog(
        dialogText = confirmationText,
        acceptAction = {
            onAccept()
        },
        refuseAction = {
            onDismiss()
        }
    )
    // Box stacks its children in order, so the background is drawn first and the alert dialog sits
    // on top of it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // onDismiss is passed as the background's trailing lambda, so dismissing from there has
        // the same effect as Cancel.
        DialogBackground {
            onDismiss()
        }
        EvriNorAlertDialogComposable(data = confirmationDialogData)
    }
}
