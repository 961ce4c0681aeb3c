/*
 * Checkbox change handler that flips permanentlyDelete and sets actionText to match.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.common.localization.MementoStrings

internal class DeleteActionDialogPermanentToggle(
    private val permanentlyDelete: MutableState<Boolean>,
    private val actionText: MutableState<String>
) : (Boolean) -> Unit {
    /**
     * The checkbox's new value is ignored and the stored flag is negated instead: for example,
     * false becomes true and the text becomes delete, while true becomes false and gives
     * moveToTrash.
     */
    override fun invoke(it: Boolean) {
        permanentlyDelete.writePermanentlyDelete(!permanentlyDelete.readPermanentlyDelete())
        actionText.writeActionText(
            if (permanentlyDelete.readPermanentlyDelete()) {
                MementoStrings.mementoFileBrowserScreenStrings.delete
            } else {
                MementoStrings.mementoFileBrowserScreenStrings.moveToTrash
            }
        )
    }
}
