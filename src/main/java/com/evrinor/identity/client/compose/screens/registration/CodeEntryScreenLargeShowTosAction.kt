/*
 * Sets the shared showTos flag to true; the dismiss classes reset it along with showPP.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CodeEntryScreenLargeShowTosAction(private val showTos: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTos.value = true
    }
}
