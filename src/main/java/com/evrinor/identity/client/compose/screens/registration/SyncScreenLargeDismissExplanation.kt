/*
 * Pointer handler that ignores the tap Offset and hides the explanation by setting its flag to
 * false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SyncScreenLargeDismissExplanation(
    private val showExplanation: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showExplanation.value = false
    }
}
