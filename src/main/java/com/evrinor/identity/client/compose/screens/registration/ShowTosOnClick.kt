/*
 * Click handler that sets the showTosDelegate flag to true and never sets it back to false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

private class ShowTosOnClick(
    private val showTosDelegate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = run { showTosDelegate.value = true }
}
