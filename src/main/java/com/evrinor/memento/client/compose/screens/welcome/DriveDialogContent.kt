/*
 * Shows the local drives in a lazily built vertical list. A `LocalDriveList` builds the list body
 * and is remembered across recompositions, so the same list-body object is reused until one of the
 * three inputs changes.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.common.components.LocalDrive

internal class DriveDialogContent(
    private val localDrives: MutableState<Set<LocalDrive>>,
    private val processAction: (Action) -> Unit,
    private val onDismiss : () -> Unit
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The key is the state holder itself, not its value, so a new drive set does not rebuild
        // this object; `LocalDriveList` reads `localDrives.value` each time it runs.
        val localDriveList = remember(localDrives, processAction, onDismiss) { LocalDriveList(
            localDrives,
            processAction,
            onDismiss
        ) }
        LazyColumn(content = localDriveList)
    }
}
