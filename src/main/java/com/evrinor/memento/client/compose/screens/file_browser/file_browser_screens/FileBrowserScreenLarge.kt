/*
 * Lays out the wide-screen browser as a top bar over a lazily built horizontal row of storage
 * columns, ending with an add-storage card. A column whose root or per-storage state is missing
 * requests its tree and shows a loading card; otherwise it shows the storage. All columns share
 * one scroll request id. The row's LazyListState goes to the search overlay so that a search
 * result can scroll to its storage.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.storage.StorageProviderVisible
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.AddNewStorageLarge

/**
 * Large layout: the storages side by side, each in its own column with the column headers, and
 * the add-storage card at the end; the search card opens at the right.
 */
@Composable
fun FileBrowserScreenLarge(
    storageState: State<UserFileStorageState>,
    applicationState: State<SuperState?>,
    maxWidth: Dp,
    maxHeight: Dp,
    showSearchDialog: MutableState<Boolean>
) {
    val processAction = communicator()
    val dragState = FileBrowserLocalProviders.fileBrowserDragStateExtractor()
    val storageIds = storageState.value.availableStorageIds
    // Shared with FileBrowserSearch so that a chosen search result can scroll this row.
    val storageListState = rememberLazyListState()
    // One counter serves all columns. Each SingleStorageView receives the last consumed request id
    // and writes a newer one back through scrollConsumedLambda. The counter starts at 0.
    val lastScrollRequestId = remember { mutableStateOf(0uL) }
    // Two storages fit side by side; narrower windows scroll between them.
    val columnWidth = ((maxWidth - 48.dp) / 2).coerceAtLeast(360.dp)

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
        FileBrowserTopBar(showSearchDialog)
        // User scrolling is off during a drag, so dragging an item sideways does not also scroll
        // the storages.
        LazyRow(
            state = storageListState,
            userScrollEnabled = !dragState.value.isDragging,
            modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)
        ) {
            // Items are keyed by storage id, so each column keeps its state when ids are added or
            // reordered. A repeated id would make LazyRow throw.
            itemsIndexed(storageIds, key = { _, storageId -> storageId }) { index, storageId ->
                val root = storageState.value.loadedFoldersMap[storageId]
                val individualStorageState = storageState.value.individualStorageStates[storageId]
                // Column width from above: a 1000dp window gives (1000 − 48) / 2 = 476dp, and a
                // 600dp window gives 276dp, which is raised to the 360dp minimum.
                Box(modifier = Modifier.width(columnWidth).fillMaxHeight().padding(12.dp)) {
                    // The storage view is drawn only once both the loaded root and the per-storage
                    // state exist.
                    if (root == null || individualStorageState == null) {
                        // The storage's tree is requested once; the card shows loading until it arrives.
                        LaunchedEffect(storageId) { processAction(StorageProviderVisible(storageId)) }
                        // The loading card stands in while the request is outstanding. The request
                        // effect reruns only if this item leaves the composition and returns while
                        // still unloaded.
                        AddNewStorageLarge(Modifier.shadow(4.dp, shape = ShapeUtil.roundedCornerShape), isLoading = true)
                    } else {
                        SingleStorageView(
                            modifier = Modifier.shadow(4.dp, shape = ShapeUtil.roundedCornerShape),
                            isLargeScreen = true,
                            storageState = storageState,
                            columnWidth = columnWidth,
                            lastScrollRequestId = lastScrollRequestId.value,
                            scrollConsumedLambda = { lastScrollRequestId.value = it },
                            root = root,
                            index = index,
                            individualStorageState = individualStorageState
                        )
                    }
                }
            }
            // The add-storage card is always the last item and never shows its loading state.
            item {
                Box(modifier = Modifier.width(columnWidth).padding(12.dp)) {
                    AddNewStorageLarge(Modifier.shadow(4.dp, shape = ShapeUtil.roundedCornerShape), isLoading = false)
                }
            }
        }
    }
    // The search overlay is drawn after the column so that it covers it; the 56dp top padding
    // matches the top bar's height.
    if (showSearchDialog.value) {
        Box(modifier = Modifier.fillMaxSize().padding(top = 56.dp, end = 16.dp, bottom = 16.dp), contentAlignment = Alignment.TopEnd) {
            FileBrowserSearch(storageState, showSearchDialog, Modifier.width(416.dp).fillMaxHeight(), storageListState)
        }
    }
    // The shared dialogs are drawn last, above the columns and the search overlay.
    FileBrowserDialogs(storageState, maxWidth, maxHeight, isLargeScreen = true)
}
