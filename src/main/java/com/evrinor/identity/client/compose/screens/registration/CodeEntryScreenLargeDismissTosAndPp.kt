/*
 * Hides both overlays by setting the showTos and showPP flags to false; repeated calls leave them
 * false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CodeEntryScreenLargeDismissTosAndPp(
    private val showTos: MutableState<Boolean>,
    private val showPP: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }
}
