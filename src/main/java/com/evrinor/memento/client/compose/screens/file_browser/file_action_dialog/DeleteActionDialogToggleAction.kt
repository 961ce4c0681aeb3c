/*
 * No-argument toggle that flips permanentlyDelete and relabels the action to match.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.common.localization.MementoStrings

internal class DeleteActionDialogToggleAction(
    private val isDropboxOrOneDrive: Boolean,
    private val permanentlyDelete: MutableState<Boolean>,
    private val actionText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        permanentlyDelete.writePermanentlyDelete(!permanentlyDelete.readPermanentlyDelete())
        actionText.writeActionText(
            if (permanentlyDelete.readPermanentlyDelete() && !isDropboxOrOneDrive) {
                MementoStrings.mementoFileBrowserScreenStrings.delete
            } else {
                MementoStrings.mementoFileBrowserScreenStrings.moveToTrash
            }
        )
    }
}
