/*
 * Sets the shared showBetaWarning flag to false, which hides the warning.
 */
package com.evrinor.identity.client.compose.screens.registration

internal object HideBetaWarning : () -> Unit{
    override fun invoke() {
        showBetaWarning.value = false
    }
}
