/*
 * Hides the explanation on any tap by setting the shared flag to false, whatever the tap position
 * is.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class ClearExplanationOnTap(
    private val showExplanationDelegate: MutableState<Boolean>,
) : (Offset) -> Unit {
    override operator fun invoke(it: Offset) {
        showExplanationDelegate.value = false
    }
}
