/*
 * Renders one file row of a file browser column and lets it act as a drop target for
 * drag-and-drop. It reads shared UI and drag state, records the row's window bounds in
 * fileItemPositionMatrix under its column and list index, and reads back whether that cell is
 * currently hovered. While a drag is over the row, its column and parent folder are written into
 * the shared states. Once the drag ends over it, the drop is handled a single time, checked
 * against the current selection, and then either rejected or turned into a move request. The row
 * shows an icon, the name and a shared marker, and is tinted lighter when a blocked transfer id is
 * given.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.fileItemPositionMatrix
import com.evrinor.memento.client.compose.screens.file_browser.util.MeasureUnconstrainedViewWidth
import com.evrinor.memento.common.components.file_validation.checkIfAnySourceElementStaysInPlace
import com.evrinor.memento.common.components.file_validation.checkIfTargetIsDescendantOfSource
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

@Composable
fun MementoFileComposable(file: PresentableFileItemNode, indentLevel: Int = 0, desiredWidth: Dp, fileColumnIndex: Int, fileListIndex: Int, blockedTransferId: UInt?) {

    communicator()
    var fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }
    var dragState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserDragStateExtractor() }
    val interactionSource = remember {
        MutableInteractionSource()
    }
    val hovered by interactionSource.collectIsHoveredAsState()
    val mementoFile = file.mementoFileItem as MementoFile
    val storageControllerId = mementoFile.storageControllerId
    // Start padding grows by 24 dp per indent level from a 40 dp base, so level 2 gives 40 + 48 =
    // 88 dp.
    val intentPadding = 40.dp + (24 * indentLevel).dp


    // The non-null assertion and cast throw if the node has no parent or its parent is not a
    // folder.
    val parentFolder = file.parent!!.mementoFileItem as MementoFolder
    // Keyed on the constant true, so the effect starts once when the row enters composition and is
    // not restarted when its arguments change.
    DisposableEffect(true) {
        MementoFileDisposableEffect(storageControllerId, mementoFile, fileColumnIndex, fileListIndex)
    }

    // Seeds an empty rectangle so the cell exists in the matrix before the first layout reports
    // real bounds. An existing entry is kept so that measured bounds are not reset to zero on
    // recomposition.
    if (!fileItemPositionMatrix.fileItemPositionExists(fileColumnIndex, fileListIndex)) {
        fileItemPositionMatrix.setFileItemPosition(
            fileColumnIndex = fileColumnIndex,
            fileListIndex = fileListIndex,
            position = Rect(0f, 0f, 0f, 0f)
        )
    }

    // Keyed on the column and list index so a changed index reads the hover state of the new cell.
    val isCurrentDropTarget by remember(fileColumnIndex, fileListIndex) {
         fileItemPositionMatrix.getHoveredOverState(
            fileColumnIndex = fileColumnIndex,
            fileListIndex = fileListIndex
        )
    }
    // While dragging over a file, the folder that holds it becomes the drop target, and the
    // hovered column is set to this row's column.
    if (isCurrentDropTarget && dragState.isDragging) {
        fileBrowserUiState = fileBrowserUiState.copy(
            currentlyHoveredColumn = fileColumnIndex
        )
        dragState = dragState.copy(
            draggedTargetFolder = parentFolder
        )
    }

    // The consumed flag stops this block from running again on later recompositions while the cell
    // still reads as hovered after the drag has ended.
    if (isCurrentDropTarget && !dragState.isDragging && !dragState.consumed) {
        // Mark the drop as handled
        dragState = dragState.copy(consumed = true)
        fileBrowserUiState = fileBrowserUiState.copy(
            currentlyHoveredColumn = null,
            dragAndDropTarget = parentFolder
        )

        // A null selection is treated as empty, so both checks run against no sources.
        val sourcesForAction = fileBrowserUiState.filesAndFoldersSelectedForAction ?: emptySet()


        // Reject the drop if the target lies inside a source or a source would stay where it is;
        // otherwise ask for confirmation of the move
        if (
            checkIfTargetIsDescendantOfSource(sourcesForAction, parentFolder) ||
            checkIfAnySourceElementStaysInPlace(sourcesForAction, parentFolder)
        ) {
            // A rejected drop only turns scrolling back on. The return skips the Box below, so
            // nothing is drawn for this row in this composition.
            fileBrowserUiState = fileBrowserUiState.copy(
                disableScrolling = false
            )
            // Nothing is drawn for a rejected drop
            return
        } else {
            // Valid drops are not moved here. They only raise userRequestedDragAndDropMove, with
            // dragAndDropTarget already set to the parent folder above.
            fileBrowserUiState = fileBrowserUiState.copy(
                userRequestedDragAndDropMove = true
            )
        }

    }

    // Every layout pass overwrites the seeded empty rectangle with the row's current bounds in
    // window coordinates, so the matrix follows scrolling and resizing.
    Box(modifier = Modifier.onGloballyPositioned {
        fileItemPositionMatrix.setFileItemPosition(fileColumnIndex = fileColumnIndex, fileListIndex = fileListIndex, position = it.boundsInWindow())
    }) {
        // The row is highlighted when the pointer hovers over it or when this file is part of the
        // selection for action. Otherwise it stays transparent.
        val background = if (hovered || fileBrowserUiState.filesAndFoldersSelectedForAction?.contains(mementoFile) == true) MementoColors.Shade300.composeColor() else Color.Transparent

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.width(desiredWidth).height(40.dp)
                .background(background)

        ) {
            Row(
                verticalAlignment = Alignment.Top,

                modifier = Modifier.fillMaxWidth().padding(start = intentPadding)
            ) {
                    // The icon gets the same tint rule as the name text: Shade500 when a blocked
                    // transfer id is present, Shade700 otherwise.
                    Image(
                        MementoDrawables.fileIcon.asPainter(),
                        MementoDrawables.fileIcon.description(),
                        modifier = Modifier.align(Alignment.CenterVertically).padding(end = 16.dp),
                        colorFilter = if (blockedTransferId != null) ColorFilter.tint(MementoColors.Shade500.composeColor()) else ColorFilter.tint(MementoColors.Shade700.composeColor())
                    )

                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The file name is passed as content to MeasureUnconstrainedViewWidth,
                    // together with the controller id, the file and the indent padding, in
                    // addition to the visible Text drawn next to it.
                    MeasureUnconstrainedViewWidth(storageControllerId, mementoFile, intentPadding) {
                        Text(mementoFile.name)
                    }
                    // maxLines = 1 keeps long names on one line so that the row stays within its
                    // fixed 40 dp height.
                    Text(
                        mementoFile.name,
                        color = if (blockedTransferId != null) MementoColors.Shade500.composeColor() else MementoColors.Shade700.composeColor(),
                        fontSize = 14.sp,
                        maxLines = 1,

                    )

                    // The shared marker is placed after the name, 16 dp from it, only for files
                    // flagged as shared.
                    if (mementoFile.isShared) {
                        Image(
                            MementoDrawables.sharedResource.asPainter(),
                            MementoDrawables.sharedResource.description(),
                            modifier = Modifier.align(Alignment.CenterVertically)
                                .padding(start = 16.dp)
                        )
                    }
                }
            }

        }

    }

}
