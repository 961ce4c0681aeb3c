package com.evrinor.memento.client.compose.screens.welcome

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.RequestLocalStorage
import com.evrinor.memento.common.components.LocalDrive

/**
 * Handles a tap on a drive row.
 */
internal class SelectDriveClick(
    private val processAction: (Action) -> Unit,
    private val drive: LocalDrive,
    private val onDismiss: () -> Unit
) : () -> Unit {
    /**
     * It first sends a `RequestLocalStorage` action for the chosen drive, then dismisses. The
     * request is issued before the dialog closes.
     */
    override fun invoke() {
        processAction(RequestLocalStorage(drive))
        onDismiss()
    }
}
