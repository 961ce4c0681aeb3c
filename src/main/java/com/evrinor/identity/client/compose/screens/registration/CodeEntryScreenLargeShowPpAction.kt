/*
 * Sets the shared showPP flag to true; the dismiss classes set it back to false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CodeEntryScreenLargeShowPpAction(private val showPP: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPP.value = true
    }
}
