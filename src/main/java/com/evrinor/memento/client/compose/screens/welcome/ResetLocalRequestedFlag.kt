/*
 * Sets the shared localRequestedButNoPermission flag back to false each time it is invoked.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.runtime.MutableState

private class ResetLocalRequestedFlag(private val localRequestedButNoPermission: MutableState<Boolean>) : () -> Unit {


    override fun invoke() {
        localRequestedButNoPermission.value = false
    }

}
