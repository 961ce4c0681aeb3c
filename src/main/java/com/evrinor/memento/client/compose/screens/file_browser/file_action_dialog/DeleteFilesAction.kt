/*
 * Confirms a deletion: sends one UserRequestedFileDeletion for each selected item through
 * processAction, then resets the file browser's selection state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedFileDeletion
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.model.files.MementoFileItem

internal class DeleteFilesAction(
    private val fileItemList: Set<MementoFileItem>,
    private val processAction: (Action) -> Unit,
    private val permanentlyDelete: MutableState<Boolean>,
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
 ) : () -> Unit {
    override fun invoke() {
        // Each request reads permanentlyDelete when it is sent; an empty set sends nothing but
        // still resets the state below.
        for (item in fileItemList) {
            processAction(
                UserRequestedFileDeletion(
                    item,
                    permanentlyDelete.readPermanentlyDelete()
                )
            )
        }
        // Leaves multi-select mode and clears the pending action and the selected items, while
        // copy keeps every other UI state field as it was.
        fileBrowserUiState.writeFileBrowserUiState(
            fileBrowserUiState.readFileBrowserUiState()
                .copy(
                    isMultiSelect = false,
                    fileActionSelectedToPerform = null,
                    filesAndFoldersSelectedForAction = emptySet(),
                )
        )
    }
}
