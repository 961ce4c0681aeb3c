/*
 * Draws one row of the move-or-copy dialog's lazy list from a list of pairs, each holding a
 * padding value and a file node. Folder rows are drawn with MoveOrCopyActionDialogFolder, and
 * clicking one stores it as the selected target folder. Any other item type draws nothing, so only
 * folders can be chosen as targets.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.common.model.files.MementoFolder

class MoveOrCopyActionDialogFileItemContent(
    val items: List<Pair<Int, PresentableFileItemNode>>,
    val folderWidth: Modifier,
    val selectedActionTargetFolder: MutableState<MementoFolder?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items; the pair's first element is passed on as the row's padding.
        val (padding, presentableFileItemNode) = items[index]
        when (presentableFileItemNode.mementoFileItem) {
            is MementoFolder -> {
                // The handler is keyed on the state object, so it survives recomposition and is
                // rebuilt only when a different state is passed.
                val onFolderClick = remember(selectedActionTargetFolder) {
                    MoveOrCopyActionDialogSelectFolder(selectedActionTargetFolder)
                }
                MoveOrCopyActionDialogFolder(presentableFileItemNode, padding, folderWidth, onFolderClick)
            }
            else -> {}
        }
    }
}
