/*
 * Clears the "local storage requested without permission" flag and then dispatches
 * RequestLocalStorage for the one known local drive through processAction.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.RequestLocalStorage
import com.evrinor.memento.common.components.LocalDrive

private class RequestLocalDriveStorage(
    private val processAction: (Action) -> Unit,
    private val localRequestedButNoPermission: MutableState<Boolean>,
    private val localDrives: MutableState<Set<LocalDrive>>
) : () -> Unit {
    override fun invoke() {
        localRequestedButNoPermission.value = false
        // localDrives must hold exactly one drive here, because single() throws on an empty set or
        // on more than one element.
        processAction(
            RequestLocalStorage(localDrives.value.single())
        )
    }

}
