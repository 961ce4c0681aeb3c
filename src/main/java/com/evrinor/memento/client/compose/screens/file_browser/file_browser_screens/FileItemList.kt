/*
 * Turns one storage's tree into a flat list of indented rows and connects pointer input to that
 * list. Each composition rebuilds the list, a hash of it, and the sets of items held by running
 * transfers and by running verifications. These values feed four gesture handler objects that
 * share the remembered click, selection, menu and drag state, and each handler also gets the lazy
 * list state. The handlers are attached with interactionHandler, FileItemColumnContent draws the
 * rows, and a LaunchedEffect keyed on the scroll request and the hash brings a requested item into
 * view.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.externalFileHandlerLocal
import com.evrinor.common.client.compose.util.PlatformExternalFileHandler
import com.evrinor.common.client.compose.util.interactionHandler
import com.evrinor.memento.client.common.statemachine.storage.BlocksItemsDuringTransfer
import com.evrinor.memento.client.common.statemachine.storage.FileTransferVerificationOperation
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.file_browser.FileActionMenu
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.utils.collections.Quadruple
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * The open part of one storage's tree as a list of rows. A press selects (ctrl toggles, shift
 * selects a range under one parent, right click opens the action menu), a double click opens a
 * folder or a local file, a drag on a selected item moves it (large screens) and otherwise
 * scrolls. Items being transferred or validated are blocked. A scroll request for this storage
 * (a search result to show) scrolls to its item once.
 */
@Composable
fun FileItemList(
    root: PresentableFileItemNode,
    sortBy: SortBy,
    storageState: State<UserFileStorageState>,
    isLargeScreen: Boolean,
    columnWidth: Dp,
    columnIndex: Int,
    lastScrollRequestId: ULong,
    fileItemListScrollReporter: ((Float) -> Unit)?,
    scrollConsumedLambda: ((ULong) -> Unit)?,
    reportClickedItem: (PresentableFileItemNode) -> Unit
) {
    val processAction = communicator()
    val fileBrowserUiState = rememberProvidedState { ReadFileBrowserUiState() }
    val dragState = rememberProvidedState { ReadFileBrowserDragState() }
    // Every item under the root belongs to the root's storage. This id keys the settings lookup,
    // the scroll request check and the handler id.
    val storageId = root.mementoFileItem.storageControllerId
    // hideFiles holds the "show hidden items" choice of the storage menu.
    val showHiddenItems = fileBrowserUiState.value.storageUiSettingsMap[storageId]?.hideFiles ?: false
    // Rebuilt on every composition. A storage with no settings entry gets showHiddenItems false.
    val indentedPresentableFileItems = presentableTreeToIndentedList(root, sortBy, showHiddenItems = showHiddenItems).toMutableList()
    // Changes whenever an item is added, removed, renamed, moved, opened or closed.
    val indentedItemsHash = indentedPresentableFileItems.fold("".hashCode()) { acc, item ->
        (acc.toString() + item.second.mementoFileItem.name + item.second.mementoFileItem.location + item.second.isOpen).hashCode()
    }

    // Read during composition, so any change to the running operations recomposes the list with
    // new block sets.
    val runningOperations = storageState.value.operations.runningOperationsMap
    // Only operations that implement BlocksItemsDuringTransfer count. Each gives its id together
    // with the destination folder, destination name and source item, so both ends of a transfer
    // can be matched.
    val fileItemsToBlock = runningOperations.mapNotNull { (operationId, operation) ->
        (operation as? BlocksItemsDuringTransfer)?.let {
            Quadruple(operationId, it.destinationFolder, it.destinationName, it.sourceItem)
        }
    }
    // Each verification operation adds one (operation id, item) pair per item of its source set. A
    // null source set, or any other kind of operation, adds nothing.
    val fileItemsBeingValidated = runningOperations.flatMap { (operationId, operation) ->
        (operation as? FileTransferVerificationOperation)?.sourceSet?.map { Pair(operationId, it) } ?: listOf()
    }

    val fileLazyColumnState = rememberLazyListState()
    val horizontalScrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val maxItemWidth = remember { mutableStateOf(0.dp) }
    val showActionMenu = remember { mutableStateOf(false) }
    // Starts at DISTANT_PAST, which is earlier than any real click time.
    val lastSingleClickInstant = remember { mutableStateOf(Instant.DISTANT_PAST) }
    val lastClickOnMementoItem = remember { mutableStateOf<MementoFileItem?>(null) }
    val rightClickOffset = remember { mutableStateOf(Offset.Zero) }
    // Holds no index until a press records one.
    val lastSelectedIndex = remember { mutableStateOf<Int?>(null) }
    val thisClickChangedItemState = remember { mutableStateOf(false) }
    val currentPosition = remember { mutableStateOf(Offset.Zero) }
    // A handler provided through externalFileHandlerLocal is used first. A
    // PlatformExternalFileHandler is created and remembered only when the local gives none.
    val fileHandler = externalFileHandlerLocal.current.externalFileHandler ?: remember { PlatformExternalFileHandler() }
    // Scrolls this list sideways in a coroutine, then passes the same delta to the caller's
    // reporter if there is one.
    val horizontalScrollReporter: (Float) -> Unit = { delta ->
        coroutineScope.launch { horizontalScrollState.scrollBy(delta) }
        fileItemListScrollReporter?.invoke(delta)
    }

    // The four handlers are rebuilt on each composition but over the same remembered holders. A
    // press, a later double click and a drag therefore all see one shared record of the last
    // click, selection and pointer position.
    val onPress = FileItemListClickHandler(
        fileLazyColumnState, indentedPresentableFileItems, fileItemsBeingValidated, fileItemsToBlock, density,
        showActionMenu, columnIndex, reportClickedItem, fileBrowserUiState, lastSingleClickInstant,
        lastClickOnMementoItem, rightClickOffset, lastSelectedIndex, thisClickChangedItemState
    )
    val onDoubleClick = LeftClickOpenAction(
        fileLazyColumnState, indentedPresentableFileItems, fileItemsBeingValidated, fileItemsToBlock,
        processAction, fileHandler, fileBrowserUiState, lastClickOnMementoItem
    )
    val onLongClick = RightClickSelectAction(
        fileLazyColumnState, indentedPresentableFileItems, fileItemsBeingValidated, fileItemsToBlock,
        density, showActionMenu, fileBrowserUiState, rightClickOffset
    )
    val onDrag = FileItemDragHandler(
        fileLazyColumnState, indentedPresentableFileItems, fileItemsBeingValidated, fileItemsToBlock,
        isLargeScreen, coroutineScope, fileBrowserUiState, thisClickChangedItemState, dragState,
        currentPosition, horizontalScrollReporter
    )

    val scrollRequest = storageState.value.scrollToRequest
    // Also keyed on the hash, so a request for an item not yet in the list is tried again whenever
    // the list changes, for example after its parent folder opens.
    LaunchedEffect(scrollRequest, indentedItemsHash) {
        val itemToShow = scrollRequest?.presentableFileItemNode
        // All checks must pass. A request for another storage, one without an item, or one whose
        // id was already handled is ignored. A null scrollConsumedLambda becomes a no-op.
        if (scrollRequest != null && itemToShow != null && scrollRequest.storageId == storageId && scrollRequest.requestId != lastScrollRequestId) {
            scrollToFileItem(indentedPresentableFileItems, itemToShow, fileLazyColumnState, scrollConsumedLambda ?: {}, scrollRequest)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // User scrolling stops while the UI state disables it or while a drag is running, so a
            // drag does not also scroll the list.
            LazyColumn(
                state = fileLazyColumnState,
                userScrollEnabled = !fileBrowserUiState.value.disableScrolling && !dragState.value.isDragging,
                modifier = Modifier
                    .horizontalScroll(horizontalScrollState)
                    // The handler id changes with the list, so the handlers never index a stale list.
                    .interactionHandler(
                        handlerId = "FileItemList-$columnIndex-$storageId-$indentedItemsHash",
                        onPress = onPress,
                        onLongClick = onLongClick,
                        onDoubleClick = onDoubleClick,
                        onDrag = onDrag,
                        disableDrag = fileBrowserUiState.value.disableScrolling
                    ),
                content = FileItemColumnContent(
                    indentedPresentableFileItems,
                    columnIndex,
                    storageId,
                    columnWidth,
                    fileItemsToBlock,
                    fileItemsBeingValidated,
                    maxItemWidth,
                    indentedItemsHash,
                    isLargeScreen,
                    horizontalScrollState,
                    sortBy
                )
            )
            // Placed in the same column under the rows and given the column index and the root
            // node.
            EmptySpaceUnderFileList(columnIndex, root)
        }
        // The menu opens at rightClickOffset, which both the press handler and the long-click
        // handler write.
        if (showActionMenu.value) {
            FileActionMenu(rightClickOffset.value, showActionMenu)
        }
    }
}
