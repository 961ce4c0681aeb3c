/*
 * Builds the dialog for choosing the storage and folder that a move or copy of selected file items
 * targets, along with the folder list inside it. The dialog remembers the selected storage id and
 * the chosen target folder. The list reads that storage's folder tree from the shared storage
 * state and flattens it into indented rows. A press on a row writes the row's folder into the
 * target state, which the solution button below also receives. Double clicks send open or close
 * events through the communicator instead of changing the tree here, so a folder's children appear
 * only after storageState changes and the list recomposes; the trailing helpers just read or write
 * MutableState values.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.client.compose.util.EventPosition
import com.evrinor.common.client.compose.util.InteractionModifiers
import com.evrinor.common.client.compose.util.interactionHandler
import com.evrinor.memento.client.common.statemachine.storage.StorageProviderVisible
import com.evrinor.memento.client.common.statemachine.storage.UserClosedActionFolder
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.statemachine.storage.UserOpenedActionFolder
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.presentableTreeToIndentedActionList
import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoTheme
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.getIconForController
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import com.evrinor.memento.client.compose.screens.file_browser.action_problem.AskForSolutionButton
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.ui.MementoColors
import androidx.compose.ui.unit.Dp

/**
 * Renders the folder rows of one storage and turns pointer input on them into a target-folder
 * choice. Clicks are resolved by position rather than per row: one interaction handler on the
 * whole LazyColumn maps the pointer's y coordinate to a visible row.
 */
@Composable
fun MoveOrCopyActionDialogFileList(
    selectedStorageId: String,
    storageState: State<UserFileStorageState>,
    selectedActionTargetFolder: MutableState<MementoFolder?>
) {

    // Event dispatcher for the storage state machine; opening, closing and loading folders in this
    // list all go through it rather than editing storageState.
    val processAction = communicator()

    /*
     * Horizontal scroll state
     */
    val horizontalScrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // Each drag delta launches a coroutine on the composition scope that hands the delta and the
    // scroll state to the horizontal scroll helper, so dragging moves the list sideways.
    val horizontalDraggableState = rememberDraggableState { delta ->
        coroutineScope.launch {
            moveOrCopyActionDialogHorizontalScroll(
                horizontalScrollState,
                delta
            )
        }
    }


    // Shared file-browser UI state; this list reads the per-storage hideFiles setting from it and
    // records the folder picked as the action target.
    var fileBrowserUiState by rememberProvidedState { MoveOrCopyActionDialogFileListFileBrowserUiState() }

    // Limits the list area to 70% of the available height and pins its content to the top start
    // corner.
    Box(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(0.7f),
        contentAlignment = Alignment.TopStart,
    ) {
        // Nothing is drawn until the folder map for this storage has been loaded; a storage whose
        // column has not been shown yet gets its root requested here.
        val selectedActionFolder = storageState.value.loadedFoldersActionMap[selectedStorageId]
            ?: return LaunchedEffect(selectedStorageId) { processAction(StorageProviderVisible(selectedStorageId)) }

        // Hands the storage's hideFiles flag to the flattening step; a storage with no stored
        // settings uses false.
        val showHiddenItems = fileBrowserUiState.storageUiSettingsMap[selectedStorageId]?.hideFiles ?: false

        // Flattens the loaded tree into pairs whose second element carries the file item and its
        // open flag. Positions in this list are the LazyColumn indices, which is what lets the
        // click handlers map a visible row back to its item.
        val indentedPresentableFileItems = presentableTreeToIndentedActionList(selectedActionFolder, showHiddenItems)

        // Folds every row's name and location into one number, rehashing the running value as a
        // string at each step, so a change in the rows or their order normally gives a different
        // value. Example: rows A then B give hash(hash(h + A.name + A.location) + B.name +
        // B.location) where h is the starting hash, which differs from B then A.
        val indentedPresentableFileItemsQuickHash =
            indentedPresentableFileItems.fold("".hashCode()) { acc: Int, it ->
                (acc.toString() + it.second.mementoFileItem.name + it.second.mementoFileItem.location).hashCode()
            }
        val fileState = rememberLazyListState()

        // Measured list width in dp; it starts at zero, so the width modifier handed to rows is
        // zero until the first layout pass reports a size and triggers recomposition.
        var lazyColumnWidth by remember { mutableStateOf(0.dp) }
        // Needed to turn the measured pixel width into dp.
        val density = LocalDensity.current

        val folderWidth = Modifier.width(lazyColumnWidth)

        // Order matters: width is measured before padding and scrolling apply, horizontalScroll
        // lets rows wider than the 90% viewport scroll, and draggable adds pointer dragging on the
        // same axis.
        val listModifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(0.9f)
            .onGloballyPositioned { lazyColumnWidth = with(density) { it.size.width.toDp() } }
            .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp)
            .horizontalScroll(horizontalScrollState)
            .draggable(state = horizontalDraggableState, orientation = Orientation.Horizontal)

        // Single press: finds the visible row whose vertical span contains the press's y offset
        // and makes its folder the action target. Each span includes both its start and its end
        // pixel, so a press exactly on the border of two adjacent rows matches both; singleOrNull
        // then returns null and only the warning is logged. Example: rows at offset 0 size 40 and
        // offset 40 size 40 both contain y = 40.
        val onSelectItem: (EventPosition, InteractionModifiers) -> Unit = { clickPosition, interactionModifiers ->
            val relativePosition = clickPosition.relativePositionToOffset()
            val y = relativePosition.y.toInt()

            val selectedListItem = fileState.layoutInfo.visibleItemsInfo.singleOrNull { (it.offset <= y && y <= (it.offset + it.size)) }
            selectedListItem?.let {
                // The visible item's index equals the position in indentedPresentableFileItems,
                // because items() is built from that list's size.
                val selectedFileItem = indentedPresentableFileItems[it.index].second.mementoFileItem
                // The cast requires every row of the action list to be a folder; a row holding any
                // other MementoFileItem throws ClassCastException here.
                fileBrowserUiState = fileBrowserUiState.copy(
                    folderSelectedToPerformActionInto = selectedFileItem as MementoFolder,
                )

                // Also written to the dialog's own state, so the row content and the solution
                // button see the same choice.
                selectedActionTargetFolder.value = selectedFileItem
            } ?: run {
                composeLogger.warn("Interaction handler selected item not found")
            }
        }

        // Double click: locates the row the same way a press does and asks the state machine to
        // open or close that folder; the new tree reaches this list only through a later
        // storageState update.
        val onToggleFolder: (EventPosition, InteractionModifiers) -> Unit = { clickPosition, interactionModifiers ->
            val relativePosition = clickPosition.relativePositionToOffset()
            val y = relativePosition.y.toInt()

            val selectedListItem = fileState.layoutInfo.visibleItemsInfo.singleOrNull { (it.offset <= y && y <= (it.offset + it.size)) }
            selectedListItem?.let {
                val selectedFileItem = indentedPresentableFileItems[it.index].second


                // The open flag of the rows as currently drawn decides which event is sent, so
                // each double click toggles relative to what the user sees.
                if (!indentedPresentableFileItems[it.index].second.isOpen) {
                    processAction.invoke(
                        UserOpenedActionFolder(selectedFileItem)
                    )
                } else { //Already open
                    processAction.invoke(
                        UserClosedActionFolder(selectedFileItem)
                    )
                }
            } ?: run {
                composeLogger.warn("Interaction handler selected item not found")
            }
        }


        // Row content is rebuilt only when the list, the width modifier or the target MutableState
        // holder changes; the key is the holder itself, not its current value.
        val itemContent = remember(indentedPresentableFileItems, folderWidth, selectedActionTargetFolder) {
            MoveOrCopyActionDialogFileItemContent(indentedPresentableFileItems, folderWidth, selectedActionTargetFolder)
        }
        // The handler id embeds the content hash, so the id changes whenever the rows' names,
        // locations or order change.
        LazyColumn(
            modifier = listModifier.interactionHandler(
                handlerId = "FileActionDialogList-$indentedPresentableFileItemsQuickHash",
                onPress = onSelectItem,
                onDoubleClick = onToggleFolder
            ),
            state = fileState
        ) {
            // One item per flattened row; the remembered content is called with the item scope and
            // the row index.
            items(indentedPresentableFileItems.size) { index ->
                itemContent(this, index)
            }
        }
    }
}

/**
 * Dialog for choosing the target storage and folder of a move or copy action.
 */
@Composable
fun MoveOrCopyActionDialog(storageState: State<UserFileStorageState>, fileItemList: Set<MementoFileItem>, action: FileAction, modifier: Modifier) {
    // Shared UI state holding dialog visibility and the selected action; the exit icon clears
    // both.
    var fileBrowserUiState by rememberProvidedState { MoveOrCopyActionDialogFileBrowserUiState() }
    var showDropdown by remember { mutableStateOf(false) }
    // Requires at least one available storage, since first() throws on an empty list. Only the
    // first composition uses this value, because the remembered selection below keeps its own
    // state afterwards.
    val initialSelectedStorageId = storageState.value.availableStorageIds.first()
    val individualStorageStates = storageState.value.individualStorageStates
    var selectedStorageId by remember { mutableStateOf(initialSelectedStorageId) }


    // Both lookups throw if the selected id has no entry in individualStorageStates, that is, when
    // availableStorageIds and the state map disagree.
    val selectedStorageName = storageState.value.individualStorageStates[selectedStorageId]?.storageMementoName ?: throw RuntimeException("Storage id/state mismatch")
    val selectedStorageState = storageState.value.individualStorageStates[selectedStorageId] ?: throw RuntimeException("Storage id/state mismatch")
    // Target folder state shared between the list, which writes it, and the solution button, which
    // reads it; it starts as null until a row is pressed.
    val actionTargetFolder = remember { mutableStateOf<MementoFolder?>(null) }
    // Only copy and move are supported; any other FileAction throws during composition.
    val actionName = when (action) {
        FileAction.COPY -> MementoStrings.mementoFileBrowserScreenStrings.copy
        FileAction.MOVE -> MementoStrings.mementoFileBrowserScreenStrings.move
        else -> throw RuntimeException("Unsupported action $action")
    }
    Column(modifier = modifier
        .padding(horizontal = 16.dp)
        .zIndex(2f)
        .clip(ShapeUtil.roundedCornerShape)
        .background(color = MaterialTheme.colors.surface)
        .clickable(enabled = false, onClick = {}),  // eat clicks on dialog
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp, bottom = 24.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(ShapeUtil.roundedCornerShape)
                    .padding(start = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = actionName,
                    modifier = Modifier.padding(end = 16.dp),
                    color = MementoColors.Shade500.composeColor(),
                    style = EvriNorTextStyles.h4
                )
                Row(
                    modifier = Modifier
                        .clip(ShapeUtil.roundedCornerShape)
                        .background(MementoColors.Shade200.composeColor())
                        .fillMaxHeight()
                        .padding(end = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A single folder or a single file gets its matching icon; several selected
                    // items get a 24 dp spacer instead.
                    if (fileItemList.size == 1 && fileItemList.first() is MementoFolder) {
                        Image(
                            painter = MementoDrawables.folderIcon.asPainter(),
                            contentDescription = MementoDrawables.folderIcon.description(),
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(horizontal = 8.dp)
                        )
                    } else if (fileItemList.size == 1 && fileItemList.first() is MementoFile) {
                        Image(
                            painter = MementoDrawables.fileIcon.asPainter(),
                            contentDescription = MementoDrawables.fileIcon.description(),
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(horizontal = 8.dp)
                        )
                    } else {
                        Spacer(modifier = Modifier.width(24.dp))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(0.5f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One item shows its own name; several show the localized selected-items
                        // text built from the count, so three items pass "3".
                        Text(
                            text = if (fileItemList.size == 1) {
                                fileItemList.first().name
                            } else {
                                MementoStrings.mementoFileBrowserScreenStrings.selectedItems(fileItemList.size.toString())
                            },
                            fontSize = 14.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.to,
                    modifier = Modifier.padding(start = 16.dp),
                    color = MementoColors.Shade500.composeColor(),
                    style = EvriNorTextStyles.h4
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    Image(
                        painter = MementoDrawables.exitIcon.asPainter(),
                        contentDescription = MementoDrawables.exitIcon.description(),
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(end = 16.dp)
                            .clickable {
                                // Closing hides the dialog and clears the pending action in the
                                // shared UI state.
                                fileBrowserUiState = fileBrowserUiState.copy(
                                    isFileActionDialogVisible = false,
                                    fileActionSelectedToPerform = null
                                )
                            },
                        colorFilter = ColorFilter.tint(MementoColors.Shade900.composeColor())
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .padding(start = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Storage selector: shows the selected storage's provider icon and name, and each
            // click flips the dropdown open or closed.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .clip(ShapeUtil.roundedCornerShape)
                    .background(MementoColors.Primary100.composeColor())
                    .clickable { showDropdown = !showDropdown },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = getIconForController(selectedStorageState.supportedStorageProvider).asPainter(),
                    contentDescription = getIconForController(selectedStorageState.supportedStorageProvider).description(),
                    modifier = Modifier.height(16.dp).padding(horizontal = 8.dp)
                )
                Text(
                    text = selectedStorageName,
                    modifier = Modifier.offset(y = (-2).dp),
                    color = MementoTheme.colors.primaryVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Image(
                    painter = MementoDrawables.chevronDown.asPainter(),
                    contentDescription = MementoDrawables.chevronDown.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .offset(x = 1.dp)
                )
            }
            DropdownMenu(
                expanded = showDropdown,
                onDismissRequest = { showDropdown = false }
            ) {
                // Each row stores the storage's id as the selected id, the key of the state map.
                individualStorageStates.values.forEach {
                    Column(modifier = Modifier
                        .height(40.dp)
                        .clickable(
                            onClick = {
                                selectedStorageId = it.storageId
                                showDropdown = false
                            }
                        ),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = it.storageMementoName,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp)
                        )
                    }
                }
            }
        }
        // The list is skipped while the selected id is empty, but the solution button below is
        // still shown.
        if (selectedStorageId.isNotEmpty()) {
            MoveOrCopyActionDialogFileList(selectedStorageId, storageState, actionTargetFolder)
        }
        // Receives the same target-folder state that the list writes, so a press on a row is what
        // gives the button a folder to act on.
        AskForSolutionButton(actionTargetFolder, action, actionName)
    }
}

// Read and write accessors for the Compose state delegates used by the
// move-or-copy action dialog: the file list, the dialog itself, the folder view,
// the storage dropdown and the folder chevron.
private fun readFileListUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
): FileBrowserLocalProviders.FileBrowserUiState {
   return  state.value
}
private fun writeFileListUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    state.value = value
}

/**
 * Returns the width as a plain dp number: 120.dp reads as 120f.
 */
private fun readLazyColumnWidth(
    state: MutableState<Dp>,
): Float {
    return state.value.value
}

/**
 * Treats the float as dp, not pixels, matching the units that readLazyColumnWidth returns.
 */
private fun writeLazyColumnWidth(
    state: MutableState<Dp>,
    value: Float,
) {
    state.value = value.dp
}

private fun readDialogUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
): FileBrowserLocalProviders.FileBrowserUiState {
    return  state.value
}

private fun writeDialogUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    state.value = value
}

private fun readShowDropdown(
    state: MutableState<Boolean>,
): Boolean {
    return  state.value
}

/**
 * Internal, so code elsewhere in the module can set the dropdown flag.
 */
internal fun writeShowDropdown(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readSelectedStorageId(
    state: MutableState<String>,
): String {
    return state.value
}

/**
 * Stores the storage id that keys both individualStorageStates and loadedFoldersActionMap;
 * internal, so it can be set from elsewhere in the module.
 */
internal fun writeSelectedStorageId(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun readFolderUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) : FileBrowserLocalProviders.FileBrowserUiState {
    return state.value
}

private fun writeFolderUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    state.value = value
}

/**
 * Returns the current value of the folder chevron flag.
 */
private fun readShowFolderChevron(
    state: MutableState<Boolean>,
): Boolean {
    return state.value
}
