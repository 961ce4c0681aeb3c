/*
 * Singleton callback that hides the beta warning by clearing the shared showBetaWarning state.
 */
package com.evrinor.identity.client.compose.screens.registration

object RegisterScreenLargeBetaWarningDismissedAlt : () -> Unit {
    override fun invoke() {
        showBetaWarning.value = false
    }
}
