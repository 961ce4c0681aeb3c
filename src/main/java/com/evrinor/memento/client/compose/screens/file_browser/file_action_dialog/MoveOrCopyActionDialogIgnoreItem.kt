/*
 * A file item callback that accepts any item and does nothing with it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import com.evrinor.memento.common.model.files.MementoFileItem

object MoveOrCopyActionDialogIgnoreItem : (MementoFileItem) -> Unit {
    override fun invoke(it: MementoFileItem) {
        //No-op
    }
}
