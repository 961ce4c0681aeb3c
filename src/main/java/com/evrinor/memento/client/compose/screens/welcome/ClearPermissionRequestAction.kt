package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.runtime.MutableState

/**
 * Used in MementoWelcomeScreenSmall to set localRequestedButNoPermission to false
 */
internal class ClearPermissionRequestAction(
    private val localRequestedButNoPermission: MutableState<Boolean>,
) : () -> (Unit) {
    /**
     * Only resets the flag; it triggers no new request.
     */
    override fun invoke() {
        localRequestedButNoPermission.value = false
    }
}
