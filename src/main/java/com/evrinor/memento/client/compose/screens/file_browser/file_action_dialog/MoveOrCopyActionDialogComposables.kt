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

@Composable
fun MoveOrCopyActionDialogFileList(
    selectedStorageId: String,
    storageState: State<UserFileStorageState>,
    selectedActionTargetFolder: MutableState<MementoFolder?>
) {

    val processAction = communicator()

    /*
     * Horizontal scroll state
     */
    val horizontalScrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // Drag deltas are turned into horizontal scrolling, so the list can be panned sideways by
    // dragging as well as scrolled.
    val horizontalDraggableState = rememberDraggableState { delta ->
        coroutineScope.launch {
            moveOrCopyActionDialogHorizontalScroll(
                horizontalScrollState,
                delta
            )
        }
    }


    var fileBrowserUiState by rememberProvidedState { MoveOrCopyActionDialogFileListFileBrowserUiState() }

    Box(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(0.7f),
        contentAlignment = Alignment.TopStart,
    ) {
        // Nothing is drawn until the folder map for this storage has been loaded; a storage whose
        // column has not been shown yet gets its root requested here.
        val selectedActionFolder = storageState.value.loadedFoldersActionMap[selectedStorageId]
            ?: return LaunchedEffect(selectedStorageId) { processAction(StorageProviderVisible(selectedStorageId)) }

        // With no settings stored for this storage, hidden items are not shown.
        val showHiddenItems = fileBrowserUiState.storageUiSettingsMap[selectedStorageId]?.hideFiles ?: false

        val indentedPresentableFileItems = presentableTreeToIndentedActionList(selectedActionFolder, showHiddenItems)

        // The fold chains each item's name and location onto the previous hash, so the value
        // changes when items are added, removed, renamed or reordered. An empty list yields the
        // hash of the empty string.
        val indentedPresentableFileItemsQuickHash =
            indentedPresentableFileItems.fold("".hashCode()) { acc: Int, it ->
                (acc.toString() + it.second.mementoFileItem.name + it.second.mementoFileItem.location).hashCode()
            }
        val fileState = rememberLazyListState()

        var lazyColumnWidth by remember { mutableStateOf(0.dp) }
        val density = LocalDensity.current

        val folderWidth = Modifier.width(lazyColumnWidth)

        val listModifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(0.9f)
            .onGloballyPositioned { lazyColumnWidth = with(density) { it.size.width.toDp() } }
            .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp)
            .horizontalScroll(horizontalScrollState)
            .draggable(state = horizontalDraggableState, orientation = Orientation.Horizontal)

        // Clicks are mapped to a row by comparing the click's y offset with each visible item's
        // offset and size. When the y falls on the shared edge of two rows, singleOrNull finds two
        // matches and returns null, so the warning is logged and nothing is selected.
        val onSelectItem: (EventPosition, InteractionModifiers) -> Unit = { clickPosition, interactionModifiers ->
            val relativePosition = clickPosition.relativePositionToOffset()
            val y = relativePosition.y.toInt()

            val selectedListItem = fileState.layoutInfo.visibleItemsInfo.singleOrNull { (it.offset <= y && y <= (it.offset + it.size)) }
            selectedListItem?.let {
                // it.index is the list index and matches indentedPresentableFileItems only because
                // the LazyColumn is built from that same list.
                val selectedFileItem = indentedPresentableFileItems[it.index].second.mementoFileItem
                // The cast throws if the row under the click is not a MementoFolder.
                fileBrowserUiState = fileBrowserUiState.copy(
                    folderSelectedToPerformActionInto = selectedFileItem as MementoFolder,
                )

                // The dialog's target is updated along with the UI state so the caller sees the
                // chosen folder.
                selectedActionTargetFolder.value = selectedFileItem
            } ?: run {
                composeLogger.warn("Interaction handler selected item not found")
            }
        }

        val onToggleFolder: (EventPosition, InteractionModifiers) -> Unit = { clickPosition, interactionModifiers ->
            val relativePosition = clickPosition.relativePositionToOffset()
            val y = relativePosition.y.toInt()

            val selectedListItem = fileState.layoutInfo.visibleItemsInfo.singleOrNull { (it.offset <= y && y <= (it.offset + it.size)) }
            selectedListItem?.let {
                val selectedFileItem = indentedPresentableFileItems[it.index].second


                // Toggling only sends an open or close event. The folder map in storageState
                // changes through processAction, and that change recomposes this list.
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


        val itemContent = remember(indentedPresentableFileItems, folderWidth, selectedActionTargetFolder) {
            MoveOrCopyActionDialogFileItemContent(indentedPresentableFileItems, folderWidth, selectedActionTargetFolder)
        }
        // The handler key embeds the item hash so the interaction handler is rebuilt whenever the
        // list changes; otherwise the click lambdas would keep indexing into a stale item list.
        LazyColumn(
            modifier = listModifier.interactionHandler(
                handlerId = "FileActionDialogList-$indentedPresentableFileItemsQuickHash",
                onPress = onSelectItem,
                onDoubleClick = onToggleFolder
            ),
            state = fileState
        ) {
            items(indentedPresentableFileItems.size) { index ->
                itemContent(this, index)
            }
        }
    }
}
