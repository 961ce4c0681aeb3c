/*
 * Click handler that records a clicked folder as the move-or-copy target by writing it into the
 * shared MutableState, so readers recompose.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

class MoveOrCopyActionDialogSelectFolder(private val selectedActionTargetFolder: MutableState<MementoFolder?>) : (MementoFileItem) -> Unit {
    override fun invoke(it: MementoFileItem) {
        // Non-folder items are ignored, which leaves the previous selection unchanged.
        if (it is MementoFolder) {
            selectedActionTargetFolder.value = it
        }
    }
}
