/*
 * Shared Compose pieces for the file browser: a floating label that follows a drag, a dropdown of
 * file actions, a multi-select bottom bar, a breadcrumb row and a confirmation dialog for
 * drag-and-drop moves. Most of them get a delegated UI state from
 * FileBrowserLocalProviders.fileBrowserUiStateExtractor() and change it by assigning copy(...)
 * results, not by keeping their own flags. A menu item sets fileActionSelectedToPerform and
 * isFileActionDialogVisible, the multi-select bar switches isMultiSelect and the selection set,
 * and the drag dialog clears dragAndDropTarget and userRequestedDragAndDropMove. Only accepting
 * that dialog sends a RequestFileTransferValidation through communicator().
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.TextButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.ConfirmationDialog
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogText
import com.evrinor.common.client.compose.util.localInsets
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.RequestFileTransferValidation
import com.evrinor.memento.client.common.statemachine.storage.TransferOperationType
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.BreadCrumb
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.fileItemPositionMatrix
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

/**
 * Order here is the order shown in the action menu; FileActionMenu enables or disables entries by
 * comparing the third element, the FileAction, not the label.
 */
val actionItemList = listOf<Triple<EvriNorDrawable, String, FileAction>>(
    Triple(MementoDrawables.multiSelect, MementoStrings.mementoFileBrowserScreenStrings.multiSelect, FileAction.MULTI_SELECT),
    Triple(MementoDrawables.newFolder, MementoStrings.mementoFileBrowserScreenStrings.newFolder, FileAction.ADD_FOLDER),
    Triple(MementoDrawables.copyIcon, MementoStrings.mementoFileBrowserScreenStrings.copy, FileAction.COPY),
    Triple(MementoDrawables.move, MementoStrings.mementoFileBrowserScreenStrings.move, FileAction.MOVE),
    Triple(MementoDrawables.rename, MementoStrings.mementoFileBrowserScreenStrings.rename, FileAction.RENAME),
    Triple(MementoDrawables.deleteIcon, MementoStrings.mementoFileBrowserScreenStrings.delete, FileAction.DELETE)
)

/**
 * Draws a 240x40 dp label centred on the current drag pointer; while composed,
 * fileItemPositionMatrix.currentDragPosition must be non-null or the !! reads throw.
 */
@Composable
fun DraggedItem(maxWidth: Dp, maxHeight: Dp, draggedItems: Set<MementoFileItem>) {
    var fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }
    // The constant key makes the effect start once per entry into composition, so removing this
    // composable is what sets isDragging back to false.
    DisposableEffect(1) {
        onDispose {
            fileBrowserUiState = fileBrowserUiState.copy(isDragging = false)
        }
    }

    val statusBarTopPadding = localInsets.current.statusBarPaddingValues.calculateTopPadding()
    // Centers the dragged item on the pointer, below the status bar
    val currentPosition = with(LocalDensity.current) {
        // remember keeps the same state object across recompositions; reading it through the
        // delegate makes each pointer move recompose with a new offset.
        val dragPosition by remember { fileItemPositionMatrix.currentDragPosition }
        // Example at density 2 with maxWidth 240 dp and maxHeight 40 dp plus a 24 dp status bar: x
        // = pointer.x - 240 px and y = pointer.y - (20 + 48 + 24) * 2 = pointer.y - 184 px.
        val xOffset = dragPosition!!.x - (maxWidth / 2).toPx()
        val yOffset = dragPosition!!.y - (maxHeight / 2 + 48.dp + statusBarTopPadding).toPx()
        Offset(xOffset, yOffset)
    }
    // One item shows its own name with a folder or file icon; any other count, including an empty
    // set, shows the count text with the folder icon.
    val draggedUiElements: Pair<String, EvriNorDrawable> = when {
        draggedItems.size == 1 ->
            when(draggedItems.first()) {
                is MementoFolder -> Pair(draggedItems.first().name, MementoDrawables.folderIcon)
                else -> Pair(draggedItems.first().name, MementoDrawables.fileIcon)
            }
        else -> Pair(MementoStrings.mementoFileBrowserScreenStrings.movingItemsInfo(draggedItems.size.toString()), MementoDrawables.folderIcon)
    }
    // Translation inside graphicsLayer moves only the drawing, so the label follows the pointer
    // without relayout, and zIndex 2f draws it above its siblings.
    Row(
        modifier = Modifier
            .graphicsLayer {
                translationX = currentPosition.x
                translationY = currentPosition.y
            }
            .clip(ShapeUtil.roundedCornerShape)
            .width(240.dp)
            .height(40.dp)
            .background(MementoColors.Primary100.composeColor())
            .padding(horizontal = 16.dp)
            .zIndex(2f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = draggedUiElements.second.asPainter(),
            contentDescription = draggedUiElements.second.description(),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = 16.dp),
            colorFilter = ColorFilter.tint(MementoColors.Primary800.composeColor())
        )
        Text(
            text = draggedUiElements.first,
            color = MementoColors.Primary800.composeColor(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * The lambda runs on every composition, but remember returns the value from the first one, so
 * later results are ignored for the lifetime of the caller.
 */
@Composable
fun <T>rememberProvidedState(localCompositionProvidedState: @Composable () -> T): T {
    val stateMutable = localCompositionProvidedState()
    return remember {
        stateMutable
    }
}

/**
 * The dropdown is always expanded, so callers show or hide it by composing it only while
 * showActionMenu is true.
 */
@Composable
fun FileActionMenu(offset: Offset, showActionMenu: MutableState<Boolean>) {
    // Wrapping in remember pins the first MutableState passed in; writes to showAction.value go to
    // that caller-owned flag.
    val showAction by remember {
        mutableStateOf(showActionMenu)
    }

    var fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }
    val filesAndFoldersSelected = fileBrowserUiState.filesAndFoldersSelectedForAction ?: emptySet()

    // The offset floats are used directly as dp values; MultiSelectBar passes zero.
    Column(
        modifier = Modifier
            .offset(offset.x.dp, offset.y.dp),
    ) {
        DropdownMenu(
            expanded = true,
            onDismissRequest = { showAction.value = !showAction.value },
            modifier = Modifier
                .width(192.dp)
        ) {
            actionItemList.forEach { item ->
                var isEnabled = true
                // Rename and add-folder need a single target, so they are disabled once more than
                // one item is selected; for example, three items selected in multi-select mode
                // leaves only copy, move and delete enabled.
                if ((filesAndFoldersSelected.size > 1) && (item.third == FileAction.RENAME || item.third == FileAction.ADD_FOLDER)) {
                    isEnabled = false
                }
                if (fileBrowserUiState.isMultiSelect && item.third == FileAction.MULTI_SELECT) {
                    isEnabled = false
                }
                BottomDrawerAndActionMenuItem(
                    drawable = item.first,
                    actionName = item.second,
                    isEnabled = isEnabled,
                    onClick = {
                        fileBrowserUiState = fileBrowserUiState.copy(fileActionSelectedToPerform = item.third, isFileActionDialogVisible = true)
                        showAction.value = false
                    }
                )
            }
        }
    }
}

/**
 * A disabled row ignores clicks and tints both icon and text with Shade500, so disabled entries
 * stay visible but inert.
 */
@Composable
fun BottomDrawerAndActionMenuItem(
    drawable: EvriNorDrawable,
    actionName: String,
    isEnabled: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(isEnabled, onClick = { onClick() })
        ,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = drawable.asPainter(),
            contentDescription = drawable.description(),
            colorFilter = if (isEnabled) ColorFilter.tint(MementoColors.Shade700.composeColor()) else ColorFilter.tint(MementoColors.Shade500.composeColor()),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .height(24.dp)
                .padding(horizontal = 16.dp)
        )
        Text(
            text = actionName,
            modifier = Modifier
                .padding(end = 16.dp)
            ,
            color = if (isEnabled) MementoColors.Shade900.composeColor() else MementoColors.Shade500.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Bottom bar for multi-select mode; on large screens it spans half the parent width and can open
 * the action menu itself.
 */
@Composable
fun MultiSelectBar(isLargeScreen: Boolean = false) {

    // Local to this bar, so each bar instance opens and closes its own action menu.
    val showActionMenu = remember {
        mutableStateOf(false)
    }

    val fillParentPercent = if (isLargeScreen) {
        0.5f
    } else 1.0f

    var fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }

    Box (
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(fillParentPercent)
                .height(52.dp),
            elevation = 6.dp,
        ) {
            Row(
                modifier = Modifier
                    .background(MementoColors.Primary100.composeColor())
                    .fillMaxSize()
                ,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null selection counts as zero items in the label.
                val filesAndFoldersSelected = fileBrowserUiState.filesAndFoldersSelectedForAction ?: emptySet()
                    Text(
                        text =  MementoStrings.mementoFileBrowserScreenStrings.selected + " " + "(${filesAndFoldersSelected.size})",
                        modifier = Modifier
                            .padding(start = 32.dp)
                        ,
                        color = MementoColors.Shade800.composeColor(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        textAlign = TextAlign.Center,
                    )
                Row {
                    // Leaving multi-select also drops the selection by setting it to null, not to
                    // an empty set.
                    TextButton(
                        onClick = {
                            fileBrowserUiState = fileBrowserUiState.copy(isMultiSelect = false, filesAndFoldersSelectedForAction = null)
                        },
                        modifier = Modifier.padding(end = 40.dp)
                    ) { //close button
                    }

                    Column {
                        // Pressing the button turns multi-select on in shared state.
                        TextButton(
                            onClick = {
                                fileBrowserUiState = fileBrowserUiState.copy(isMultiSelect = true)
                            },
                            modifier = Modifier.padding(end = 32.dp)
                        ) {
                            Image(
                                painter = MementoDrawables.multiSelect.asPainter(),
                                contentDescription = MementoDrawables.multiSelect.description(),
                                modifier = Modifier.clickable(enabled = isLargeScreen) {
                                    showActionMenu.value = !showActionMenu.value
                                }
                            )
                        } //action dots button or button to trigger multi-select
                        // On small screens the flag may be set but no menu is drawn here.
                        if(showActionMenu.value) {
                            if(isLargeScreen) FileActionMenu(Offset(0.0f,0.0f), showActionMenu)
                        }
                    }
                }
            }
        }
    }

}

/**
 * Index 0 is never drawn, and the last entry gets isLast; a list of three draws entries 1 and 2,
 * and a list of zero or one draws nothing.
 */
@Composable
fun BreadCrumbsList(breadCrumbList: List<PresentableFileItemNode>) {
    for (i in breadCrumbList.indices) {
        if (i > 0) {
            if (i != breadCrumbList.size - 1) {
                BreadCrumb(breadCrumbList[i])
            }
            else {
                BreadCrumb(breadCrumbList[i], isLast = true)
            }
        }
    }
}

@Composable
fun DragAndDropAlertDialog(source: Set<MementoFileItem>, target: MementoFolder) {
    val fileBrowserUiStateMutable = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    // The state object from the first composition is kept, so every later write goes to that same
    // object.
    var fileBrowserUiState by remember { fileBrowserUiStateMutable }
    val processAction = communicator()

    // One item names both source and target; several items pass the count as UInt together with
    // the target name.
    val questionText = if (source.size == 1) MementoStrings.mementoFileBrowserScreenStrings.moveExplanation(
        source.first().name,
        target.name
    ) else MementoStrings.mementoFileBrowserScreenStrings.moveSeveralItemsExplanation(
        source.size.toUInt(),
        target.name
    )

    val confirmationDialog = ConfirmationDialog(
        dialogText = EvriNorAlertDialogText(
            MementoStrings.mementoFileBrowserScreenStrings.areYouSure,
            questionText,
            EvriNorStrings.commonStrings.ok,
            EvriNorStrings.commonStrings.cancel,
        ),
        acceptAction = {
            processAction(RequestFileTransferValidation(TransferOperationType.MOVE, source, target))
            fileBrowserUiState = fileBrowserUiState.copy(dragAndDropTarget = null, userRequestedDragAndDropMove = false)
        },
        refuseAction = {
            fileBrowserUiState = fileBrowserUiState.copy(dragAndDropTarget = null, userRequestedDragAndDropMove = false)
        }
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Tapping outside the dialog acts like refuse: the state is reset and no transfer request
        // is sent.
        DialogBackground {
            fileBrowserUiState = fileBrowserUiState.copy(dragAndDropTarget = null, userRequestedDragAndDropMove = false)
        }
        //displays the confirmation dialog
        EvriNorAlertDialogComposable(confirmationDialog)
    }
}
