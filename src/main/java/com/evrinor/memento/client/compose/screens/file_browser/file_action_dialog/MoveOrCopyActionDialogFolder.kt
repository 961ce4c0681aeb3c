/*
 * Draws one folder row of the move/copy target tree and lets the user expand or collapse it. The
 * row reads the shared file browser UI state to highlight itself when it is the chosen
 * destination. It reads the node's isOpen and isLoading flags to pick the chevron and to show the
 * spinner. Clicking the chevron on a closed node launches moveOrCopyActionDialogOpenFolder in this
 * row's coroutine scope, and clicking it on an open node sends UserClosedActionFolder through the
 * communicator. The node itself is never modified here, so the chevron and spinner change only
 * when the row is recomposed with an updated node.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.UserClosedActionFolder
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors
import kotlinx.coroutines.launch

/**
 * One row of the move/copy target tree: indent spacer, an expand/collapse chevron, a folder icon,
 * the name, and a spinner while the folder loads. `folder.mementoFileItem` must be a
 * `MementoFolder`.
 */
@Composable
fun MoveOrCopyActionDialogFolder(
    folder: PresentableFileItemNode,
    indent: Int = 0,
    modifier: Modifier = Modifier,
    selectedActionReceiverItem: (MementoFileItem) -> Unit = {}
) {
    // Read through a state delegate, so reading folderSelectedToPerformActionInto below ties this
    // row's highlight to the current destination choice.
    val fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }
    // Chooses between the clickable chevron and a 24dp spacer; it is remembered, so its value
    // survives recomposition.
    val showFolderChevron by remember { mutableStateOf(true) }
    // One event sender serves both chevron branches: the close event goes out through it directly,
    // and the open helper receives it.
    val processAction = communicator()
    // Used only by the expand branch.
    val scope = rememberCoroutineScope()
    // Plain local flag, not observed state
    var isLoading = folder.isLoading
    // The fixed 40dp height keeps tree rows even. The background is Shade300 when the destination
    // chosen in the UI state equals this node's folder, and transparent otherwise. The cast throws
    // ClassCastException if the node holds a plain file.
    Row(
        modifier = modifier
            .height(40.dp)
            .background(
                if (fileBrowserUiState.folderSelectedToPerformActionInto == folder.mementoFileItem as MementoFolder) {
                    MementoColors.Shade300.composeColor()
                } else {
                    Color.Transparent
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Indentation grows by 12dp per level on top of an 8dp base. For example, indent 2 gives 8
        // + 24 = 32dp.
        val indentPadding = 8.dp + 12.dp * indent
        // This empty box only reserves the indent width across the full row height.
        Box(
            modifier = Modifier.width(indentPadding).fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ) {

        }
        // Holds the chevron, folder icon, name and spinner, laid out left to right after the
        // indent.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (!showFolderChevron) {
                // Spacer in place of the chevron so all rows stay aligned
                Box(
                    modifier = Modifier.size(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {

                }
            }


            if (showFolderChevron) {
                // The chevron direction follows the node's open state, so it flips only after the
                // state update recomposes this row.
                val chevronDrawable: Painter = if (folder.isOpen) {
                    MementoDrawables.chevronDown.asPainter()
                } else {
                    MementoDrawables.chevronRight.asPainter()
                }
                // Only the chevron is clickable; clicking the icon or the name does nothing in
                // this row.
                Image(
                    painter = chevronDrawable,
                    contentDescription = MementoDrawables.chevronRight.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .clickable {
                            // The click toggles based on the state at click time. Closed folders
                            // send an expand event, and open ones send a collapse event.
                            if (!folder.isOpen) {
                                // This sets the local flag inside the click handler. The spinner
                                // below reads the value computed for the current composition.
                                isLoading = true
                                // Expanding is dispatched from a coroutine tied to this
                                // composition, so it is cancelled if the row leaves the
                                // composition.
                                scope.launch {
                                    // The open request goes through
                                    // moveOrCopyActionDialogOpenFolder with the same communicator
                                    // and node that the close branch uses.
                                    moveOrCopyActionDialogOpenFolder(processAction, folder)
                                }
                            } else {
                                // Collapsing is dispatched directly on the click, without the
                                // coroutine scope.
                                processAction(
                                    UserClosedActionFolder(
                                        folder = folder
                                    )
                                )
                            }
                        }
                )
            }
            // Every row shows the same folder icon, with 16dp of end padding separating it from
            // the name.
            val folderDrawable = MementoDrawables.folderIcon.asPainter()
            Image(
                painter = folderDrawable,
                contentDescription = MementoDrawables.folderIcon.description(),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp)
            )
            // The name sits in its own row with 4dp of bottom padding. It is placed by the outer
            // row's Top alignment, while the images centre themselves with
            // align(CenterVertically).
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Long names are cut to one line so every row keeps the fixed 40dp height.
                Text(
                    text = folder.mementoFileItem.name,
                    fontSize = 14.sp,
                    maxLines = 1
                )
            }
            // The spinner sits after the name and appears only while the node reports it is
            // loading.
            if (isLoading) {
                // A 16dp spinner with a 2dp stroke, set 24dp after the name and 6dp down from the
                // top.
                CircularProgressIndicator(
                    modifier = Modifier.padding(
                        start = 24.dp,
                        top = 6.dp,

                        ).size(16.dp),
                    strokeWidth = 2.dp,
                )

            }
        }

    }
}
