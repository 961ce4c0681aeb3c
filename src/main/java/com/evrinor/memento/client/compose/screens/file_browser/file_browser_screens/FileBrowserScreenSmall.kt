/*
 * Lays out the file browser for narrow windows. A top bar sits over a vertical list in which every
 * storage gets its own full-height row, and all of it is wrapped in a modal bottom sheet that
 * lists the file actions. Whether the sheet is open is driven by the showBottomDrawer flag of the
 * shared file browser UI state. One effect shows or hides the sheet when that flag changes, and
 * another feeds each settled sheet value to SheetValueCollector. The search overlay and the
 * dialogs are composed after the sheet layout, outside it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.file_browser.BottomDrawerAndActionMenuItem
import com.evrinor.memento.client.compose.screens.file_browser.actionItemList
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Subtracted from maxHeight for each storage row, so that one row plus the top bar fills the
 * screen. For example, a maxHeight of 800.dp gives rows of 744.dp.
 */
private val topBarHeight = 56.dp

/**
 * Small layout: the storages one below the other, each a screen high, and the file actions in a
 * bottom drawer opened from the top bar's menu.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FileBrowserScreenSmall(
    storageState: State<UserFileStorageState>,
    maxWidth: Dp,
    maxHeight: Dp,
    showSearchDialog: MutableState<Boolean>
) {
    // Action sender handed to every storage row through storageItem, so their file lists can send
    // state machine actions.
    val processAction = communicator()
    val fileBrowserUiState = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    val storageIds = storageState.value.availableStorageIds
    val storageListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Created once and kept across recompositions; every storage row gets this same holder,
    // starting at false.
    val isLoadingStorage = remember { mutableStateOf(false) }
    // Given to the rows as a MutableState and starting at 0. FileItemList ignores a scroll request
    // whose id equals the value it receives, so one request does not scroll twice.
    val lastScrollRequestId = remember { mutableStateOf(0uL) }
    // Starts hidden, so the drawer stays closed until showBottomDrawer is set.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)

    // The drawer follows showBottomDrawer; closing it by a swipe or a tap outside clears the flag.
    LaunchedEffect(fileBrowserUiState.value.showBottomDrawer) {
        // show and hide suspend while the sheet animates. A new flag value cancels the running
        // effect and starts a new one, so the latest flag wins.
        if (fileBrowserUiState.value.showBottomDrawer) sheetState.show() else sheetState.hide()
    }
    // Keyed on the sheet state object alone, so the collection starts once and runs while the
    // screen is composed. snapshotFlow also emits the current value first.
    LaunchedEffect(sheetState) {
        snapshotFlow { sheetState.currentValue }.collect(SheetValueCollector(fileBrowserUiState))
    }

    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = {
            Text(MementoStrings.mementoFileBrowserScreenStrings.bottomDrawerOptions, modifier = Modifier.padding(16.dp))
            actionItemList.forEach { item ->
                BottomDrawerAndActionMenuItem(
                    drawable = item.first,
                    actionName = item.second,
                    onClick = remember(item, fileBrowserUiState) { MultiSelectToggleAction(item, fileBrowserUiState) }
                )
            }
        }
    ) {
        Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
            FileBrowserTopBar(showSearchDialog) {
                // Sets the flag and does nothing else; the LaunchedEffect keyed on
                // showBottomDrawer then opens the sheet.
                fileBrowserUiState.value = fileBrowserUiState.value.copy(showBottomDrawer = true)
            }
            // Built once per composition and called for each visible row with that row's item
            // scope and index. All rows share the same loading flag, scroll request id, coroutine
            // scope and storage list state.
            val storageItem = FileBrowserContentSmallItem(
                storageIds, storageState, processAction, maxWidth, 0.dp, isLoadingStorage,
                maxWidth, lastScrollRequestId, coroutineScope, storageListState
            )
            LazyColumn(state = storageListState, modifier = Modifier.fillMaxSize()) {
                // Keys are the storage ids, so a row keeps its state when storages before it are
                // added or removed. LazyColumn fails on duplicate keys, so the ids must be unique.
                items(storageIds.size, key = { storageIds[it] }) { index ->
                    val itemScope = this
                    // Each storage gets the screen's height, so its own file list can scroll.
                    Box(modifier = Modifier.height(maxHeight - topBarHeight)) {
                        storageItem(itemScope, index)
                    }
                }
            }
        }
    }
    if (showSearchDialog.value) {
        FileBrowserSearch(storageState, showSearchDialog, Modifier.fillMaxSize().padding(8.dp), storageListState)
    }
    FileBrowserDialogs(storageState, maxWidth, maxHeight, isLargeScreen = false)
}
