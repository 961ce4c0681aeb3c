/*
 * Click handler that sets the showPPDelegate flag to true and never sets it back to false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

private class ShowPrivacyPolicyOnClick(
    private val showPPDelegate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = run { showPPDelegate.value = true }
}
