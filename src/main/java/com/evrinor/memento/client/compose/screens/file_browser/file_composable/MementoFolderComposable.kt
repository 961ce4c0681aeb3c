/*
 * Draws one folder row and keeps its on-screen bounds in fileItemPositionMatrix under the pair
 * (column index, list index). The row first reserves an empty rectangle for its index, then writes
 * its window bounds each time it is placed. From the same matrix it reads the hovered-over state
 * that drives both HoverAndDropDraggedItem and the row background. A tap on the chevron goes
 * through MementoFolderToggleAction, which shares a mutable loading flag with the spinner check.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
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
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.HoverAndDropDraggedItem
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.fileItemPositionMatrix
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.client.compose.screens.file_browser.util.MeasureUnconstrainedViewWidth
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors
import kotlin.jvm.internal.Ref

/**
 * One folder row of the file list, the folder counterpart of MementoFileComposable: a chevron that
 * opens or closes the folder, the folder icon and name, a spinner while it loads. The folder
 * itself is the drop target when dragged items are released over it.
 */
@Composable
fun MementoFolderComposable(folder: PresentableFileItemNode, indentLevel: Int = 0, desiredWidth: Dp, fileColumnIndex: Int, fileListIndex: Int, blockedTransferId: UInt?) {
    val processAction = communicator()
    // Delegated with by, so every read goes through the provided state's value and a change in
    // selection recomposes the row.
    val fileBrowserUiState by rememberProvidedState { MementoFolderUiState() }
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // The cast throws if the node holds anything other than a MementoFolder, so callers must pass
    // folder nodes only.
    val mementoFolder = folder.mementoFileItem as MementoFolder
    val storageControllerId = mementoFolder.storageControllerId
    // Folders sit 24dp further left than files at the same level, which leaves room for the
    // chevron.
    val intentPadding = 16.dp + (24 * indentLevel).dp

    // The key true never changes, so the effect runs once when the row enters composition. The
    // result returned by MementoFolderDisposableEffect is disposed once when the row leaves.
    DisposableEffect(true) {
        MementoFolderDisposableEffect(storageControllerId, mementoFolder, fileColumnIndex, fileListIndex)
    }
    // Reserves a zero rectangle for a new index during composition, so lookups for this row find
    // an entry before the first layout reports real bounds.
    if (!fileItemPositionMatrix.fileItemPositionExists(fileColumnIndex, fileListIndex)) {
        fileItemPositionMatrix.setFileItemPosition(fileColumnIndex, fileListIndex, Rect(0f, 0f, 0f, 0f))
    }
    // Remembered per list index. When the row is shown at another index, the hovered-over state
    // for the new index is fetched.
    val isCurrentDropTarget by remember(fileListIndex) {
        fileItemPositionMatrix.getHoveredOverState(fileColumnIndex, fileListIndex)
    }
    HoverAndDropDraggedItem(isCurrentDropTarget, fileColumnIndex, mementoFolder)

    // The chevron click only sends the open or close request; the flag shows the spinner until the
    // opened node arrives with isLoading false.
    val isLoading = remember(folder) { Ref.BooleanRef().apply { element = folder.isLoading } }
    // Rebuilt when the node or the action sender changes, so a tap acts on the current node and
    // its current flag.
    val toggleFolder = remember(folder, processAction) { MementoFolderToggleAction(folder, isLoading, processAction) }

    // Bounds are in window coordinates and are written again whenever the row's global position
    // changes, including after scrolling.
    Box(modifier = Modifier.onGloballyPositioned {
        fileItemPositionMatrix.setFileItemPosition(fileColumnIndex, fileListIndex, it.boundsInWindow())
    }) {
        // A null selection set counts as not selected.
        val isSelected = fileBrowserUiState.filesAndFoldersSelectedForAction?.contains(mementoFolder) == true
        // Hover, selection and drop targeting all use the same Shade300 highlight; when none of
        // them applies, the row is transparent.
        val background = if (hovered || isSelected || isCurrentDropTarget) MementoColors.Shade300.composeColor() else Color.Transparent
        // A row with a blocked transfer id tints its chevron, icon and name with Shade500 instead
        // of Shade700.
        val tint = if (blockedTransferId != null) MementoColors.Shade500.composeColor() else MementoColors.Shade700.composeColor()
        // Fixed at 40.dp high and the given width. The hoverable modifier here is what feeds the
        // hovered value.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.width(desiredWidth).height(40.dp)
                .hoverable(interactionSource)
                .background(background)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(start = intentPadding)
            ) {
                val chevron = if (folder.isOpen) MementoDrawables.chevronDown else MementoDrawables.chevronRight
                // pointerInput is keyed on the node, so tap detection restarts for each new node.
                // Only taps on the 24.dp chevron toggle the folder.
                Image(
                    chevron.asPainter(),
                    chevron.description(),
                    modifier = Modifier.size(24.dp).pointerInput(folder) {
                        detectTapGestures(onTap = toggleFolder)
                    },
                    colorFilter = ColorFilter.tint(tint)
                )
                Image(
                    MementoDrawables.folderIcon.asPainter(),
                    MementoDrawables.folderIcon.description(),
                    modifier = Modifier.padding(end = 16.dp),
                    colorFilter = ColorFilter.tint(tint)
                )
                // Gets the start padding plus the 24.dp chevron, which is 40.dp at level 0 and
                // 112.dp at level 3, together with its own copy of the name. The visible name is
                // the separate Text that follows.
                MeasureUnconstrainedViewWidth(storageControllerId, mementoFolder, intentPadding + 24.dp) {
                    Text(mementoFolder.name)
                }
                // maxLines = 1 keeps long names on one line inside the 40.dp row.
                Text(
                    mementoFolder.name,
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = tint,
                    fontSize = 14.sp,
                    maxLines = 1,
                )
                // && binds before ||, so the spinner shows while the node reports loading, or
                // while the tap flag is set and the folder is still closed. For example, after a
                // tap on a closed folder the flag is true and the spinner stays until a new node
                // arrives or the folder reports open.
                if (folder.isLoading || isLoading.element && !folder.isOpen) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(start = 24.dp).size(16.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
        }
    }
}
