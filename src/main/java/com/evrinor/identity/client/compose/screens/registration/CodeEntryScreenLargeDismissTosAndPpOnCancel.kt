/*
 * Makes the same two writes as CodeEntryScreenLargeDismissTosAndPp, so both showTos and showPP end
 * up false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CodeEntryScreenLargeDismissTosAndPpOnCancel(
    private val showTos: MutableState<Boolean>,
    private val showPP: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }
}
