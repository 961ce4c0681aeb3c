/*
 * Renders the add-new-storage dialog over a clickable background, and closes it by replacing the
 * shared file-browser UI state with a copy whose storage-window visibility flag is false.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.AddNewStorageDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

/**
 * Shows the add-new-storage dialog over a background that closes it when dismissed.
 */
@Composable
fun ShowAddNewStorageDialog(fileBrowserUiStateMutable: MutableState<FileBrowserLocalProviders.FileBrowserUiState>) {
    // Reads and writes through this delegate go to the remembered MutableState, so assignments
    // reach the caller's state object.
    var fileBrowserUiStateDelegate by remember { fileBrowserUiStateMutable }
    // A background click keeps every other UI state field and only sets isAddStorageWindowVisible
    // to false.
    DialogBackground(
        onClick = {
            fileBrowserUiStateDelegate = fileBrowserUiStateDelegate.copy(isAddStorageWindowVisible = false)
       }
    )
    AddNewStorageDialog(Modifier)
}
