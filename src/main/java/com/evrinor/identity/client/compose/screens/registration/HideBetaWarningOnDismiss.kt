/*
 * Also sets the shared showBetaWarning flag to false when it is invoked.
 */
package com.evrinor.identity.client.compose.screens.registration

internal object HideBetaWarningOnDismiss : () -> Unit{
    override fun invoke() {
        showBetaWarning.value = false
    }
}
