/*
 * Maps a failure and a version flag to a title and a body text, then wraps them in an error dialog
 * with a single OK button.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.client.compose.shared.ErrorDialog
import com.evrinor.common.client.compose.shared.EvriNorAlertDialog
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogText
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogType
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.identity.client.common.statemachine.RegisterOrSyncFailure
import com.evrinor.identity.common.localization.IdentityStrings

/**
 * Builds the error alert for a registration or sync failure. With displayRegistrationError the
 * alert tells that this app version is too old to register or sync with the servers, whatever
 * errorAlert holds. The alert's only button runs alertAction.
 */
fun createAlertRegardingTheFailure(
    displayRegistrationError: Boolean = false,
    errorAlert: RegisterOrSyncFailure? = null,
    alertAction: () -> Unit
): EvriNorAlertDialog {
    val strings = IdentityStrings.registerOrAddDeviceScreenStrings
    // The cases are checked in order, so the version flag wins over any failure. Null, and any
    // failure not listed, fall back to the generic server problem text. Example: CODE_EXPIRED with
    // the flag false gives the expired-code title and its solution text.
    val (title, text) = when {
        displayRegistrationError -> EvriNorStrings.commonStrings.warning to strings.olderVersion
        errorAlert == RegisterOrSyncFailure.EMAIL_PROBLEM -> strings.emailError to strings.emailTryAgain
        errorAlert == RegisterOrSyncFailure.WRONG_SYNC_CODE -> strings.syncError to strings.syncTryAgain
        errorAlert == RegisterOrSyncFailure.CODE_EXPIRED -> strings.connectorCodeExpired to strings.connectorCodeExpiredSolution
        else -> EvriNorStrings.commonStrings.failure to strings.serverProblem
    }
    // The dialog type is ERROR in every case, even for the version warning, whose title is the
    // common warning string.
    return ErrorDialog(
        EvriNorAlertDialogText(title, text, EvriNorStrings.commonStrings.ok),
        EvriNorAlertDialogType.ERROR,
        alertAction
    )
}
