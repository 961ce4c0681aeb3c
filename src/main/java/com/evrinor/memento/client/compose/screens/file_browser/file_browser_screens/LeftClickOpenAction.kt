/*
 * Handles a left click on the file browser list as an open gesture. It finds the row under the
 * click's vertical position, maps that row to a file or folder, and ignores items that are being
 * validated or blocked. A click acts only when the shared last-clicked state already holds the
 * same item. It then toggles a folder through state-machine actions, or hands a local file to the
 * external file handler.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.client.compose.util.EventPosition
import com.evrinor.common.client.compose.util.ExternalFileHandler
import com.evrinor.common.client.compose.util.InteractionModifiers
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.UserClosedFolder
import com.evrinor.memento.client.common.statemachine.storage.UserOpenedFolder
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.AndroidDriveFileLocation
import com.evrinor.memento.common.model.files.LocalDriveFileLocation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.collections.Quadruple

/**
 * Every input is read at click time, and this class writes none of the mutable states it holds.
 */
internal class LeftClickOpenAction(
    private val fileLazyColumnState: LazyListState,
    private val indentedPresentableFileItems: List<Pair<Int, PresentableFileItemNode>>,
    private val fileItemsBeingValidated: List<Pair<UInt, MementoFileItem>>,
    private val fileItemsToBlock: List<Quadruple<UInt, MementoFolder, String, MementoFileItem>>,
    private val processAction: (Action) -> Unit,
    private val fileHandler: ExternalFileHandler,
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    private val lastClickOnMementoItemDelegate: MutableState<MementoFileItem?>
) : (EventPosition, InteractionModifiers) -> Unit {

    override fun invoke(clickPosition: EventPosition, interactionModifiers: InteractionModifiers) {
        val fileItemsForAction =
            fileBrowserUiStateDelegate.value.filesAndFoldersSelectedForAction
                ?: setOf()

        // Any selection size other than exactly one ends here, including an empty or null
        // selection; the one selected item need not be the clicked row.
        if (fileItemsForAction.size != 1) { //TODO: Action not supported for multiple items
            return
        }
        val relativePosition = clickPosition.relativePositionToOffset()
        // Rows are hit-tested in pixels with both ends inclusive. singleOrNull gives null when no
        // row matches or when two do, e.g. a click at y 40 between a row spanning 0 to 40 and the
        // next starting at 40.
        val selectedListItem = fileLazyColumnState.layoutInfo.visibleItemsInfo.singleOrNull {
            val itemStart = it.offset
            val itemEnd = it.offset + it.size
            val clickY = relativePosition.y.toInt()
            (itemStart <= clickY && clickY <= itemEnd)
        }


        if (selectedListItem == null) {
            composeLogger.warn("Interaction handler selected item not found")
            return
        }
        // The visible item index is used directly as an index into the file rows, so an index
        // equal to their count lies past the last file row.
        if (selectedListItem.index == indentedPresentableFileItems.size) {
            //No item selected
            return
        } else {
            val clickItem = indentedPresentableFileItems[selectedListItem.index].second
            val potentialClickItem = indentedPresentableFileItems[selectedListItem.index].second.mementoFileItem
            // Items are matched by equality, and a match in either the validation list or the
            // block list makes the click a no-op.
            val checkIdValidated = fileItemsBeingValidated.firstOrNull {
                it.second == potentialClickItem
            }?.first
            val checkIdTransfered = fileItemsToBlock.firstOrNull {
                it.second == potentialClickItem
            }?.first
            if (checkIdValidated != null || checkIdTransfered != null) {
                return
            } else {

                when (potentialClickItem) {
                    is MementoFolder -> {
                        //Normal open
                        if (lastClickOnMementoItemDelegate.value == potentialClickItem) {
                            if (!indentedPresentableFileItems[selectedListItem.index].second.isOpen) {
                                processAction(UserOpenedFolder(clickItem))
                            } else {
                                processAction(UserClosedFolder(clickItem))
                            }
                        }
                    }

                    is MementoFile -> {
                        if (lastClickOnMementoItemDelegate.value == potentialClickItem) {
                            // Only local-drive and Android-drive locations can be opened; any
                            // other location gets a message instead.
                            if (potentialClickItem.location !is LocalDriveFileLocation && potentialClickItem.location !is AndroidDriveFileLocation) {
                                processAction(ShowAdHocMessage(MementoStrings.mementoFileBrowserScreenStrings.openFileLocalOnly))
                            } else {

                                // A failure from the external handler is printed and shown to the
                                // user as a message, so it does not propagate out of the click
                                // handler.
                                try{
                                    fileHandler.handleFile(potentialClickItem.location.provideFileId())
                                } catch (exception: Exception) {
                                    exception.printStackTrace()
                                    processAction(ShowAdHocMessage(MementoStrings.mementoFileBrowserScreenStrings.openFileError))

                                }
                            }

                        }
                    }
                }
            }
        }
    }
}
