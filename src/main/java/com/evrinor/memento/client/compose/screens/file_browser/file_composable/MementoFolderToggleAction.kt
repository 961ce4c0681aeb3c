/*
 * Tap handler that toggles a folder: if the folder is closed it sends UserOpenedFolder, and if it
 * is open it sends UserClosedFolder, both through the injected processAction.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.ui.geometry.Offset

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.UserClosedFolder
import com.evrinor.memento.client.common.statemachine.storage.UserOpenedFolder

import kotlin.jvm.internal.Ref

class MementoFolderToggleAction(
    private val folder: PresentableFileItemNode,
    private val isLoading: Ref.BooleanRef,
    private val processAction: (Action) -> Unit,
) : (Offset) -> Unit {
    /**
     * The tap Offset is ignored; only folder.isOpen picks the branch.
     */
    override fun invoke(it: Offset) {
        if (!folder.isOpen) {
            // Raised before dispatch through the shared Ref so the caller sees loading at once;
            // this class never clears it.
            isLoading.element = true
            processAction(UserOpenedFolder(folder))
        } else {
            processAction(UserClosedFolder(folder))
        }
    }
}
