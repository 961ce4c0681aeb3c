/*
 * Clears the no-permission flag and then dispatches RequestLocalStorage through processAction for
 * the one drive held in localDrives.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.RequestLocalStorage
import com.evrinor.memento.common.components.LocalDrive

/**
 * Used in MementoWelcomeScreenSmall to request local storage
 */
internal class RequestLocalStorageAction(
    private val processAction: (Action) -> Unit,
    private val localRequestedButNoPermission: MutableState<Boolean>,
    private val localDrives: MutableState<Set<LocalDrive>>,
) : () -> (Unit) {
    override fun invoke() {
        localRequestedButNoPermission.value = false
        // single() throws if the set is empty or holds more than one drive.
        processAction(RequestLocalStorage(localDrives.value.single()))
    }
}
