/*
 * Shows the PP dialog by setting the showPP flag to true.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class ShowPpDialog(
    val showPP: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPP.value = true
    }

}
