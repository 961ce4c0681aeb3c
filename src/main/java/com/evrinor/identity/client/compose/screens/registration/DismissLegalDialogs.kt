/*
 * Closes both legal dialogs at once by setting the terms and showPP flags to false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class DismissLegalDialogs(
    val showTos: MutableState<Boolean>,
    val showPP: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }

}
