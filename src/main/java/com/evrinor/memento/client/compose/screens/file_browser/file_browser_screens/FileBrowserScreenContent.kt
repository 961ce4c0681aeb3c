/*
 * Renders the file browser screen: it picks a small or large layout from the box constraints, lets
 * the back button close any open overlay, and adds a syncing screen while undismissed changes
 * remain. UI flags live in a shared MutableState of FileBrowserUiState plus a separate search
 * flag. The back handler writes both back, so the layouts, which receive the search flag, see the
 * closed state on the next recomposition.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.settings.settingsScreenStateMutable
import com.evrinor.memento.client.compose.screens.sync.MementoSyncingScreen


internal class FileBrowserScreenContent(
    private val uiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    private val showSearchDialogMutableState: MutableState<Boolean>,
    private val boxWithConstraints: BoxWithConstraintsScope,
    private val changeList: List<SyncedChange>,
    private val storageState: State<UserFileStorageState>,
    private val applicationState: State<SuperState?>,
) {
    @Composable
    operator fun invoke() {
        val state = uiState.value
        // True when any overlay is open; for example, showDialog being non-null with every other
        // flag false still gives true. The sort menu is not part of this check, so an open sort
        // menu on its own lets back pass through.
        val interceptBackPress = state.isAddStorageWindowVisible || state.isFileActionDialogVisible ||
                state.isRenameStorageDialogVisible || state.isProblemListWindowVisible ||
                state.showBottomDrawer || state.showDialog != null ||
                showSearchDialogMutableState.value

        BackHandler(
            enabled = interceptBackPress
        ) {
            // Back press closes every open window, drawer and dialog
            uiState.value = uiState.value.copy(isAddStorageWindowVisible = false)
            // Each copy reads uiState.value afresh, so the flag cleared on the line before is kept
            // rather than overwritten.
            uiState.value = uiState.value.copy(isFileActionDialogVisible = false)
            uiState.value = uiState.value.copy(isRenameStorageDialogVisible = false)
            uiState.value = uiState.value.copy(isProblemListWindowVisible = false)
            uiState.value = uiState.value.copy(showBottomDrawer = false)
            uiState.value = uiState.value.copy(isSortMenuVisible = false)
            uiState.value = uiState.value.copy(showDialog = null)
            // The search flag sits in a separate MutableState, so it is cleared apart from
            // uiState.
            showSearchDialogMutableState.value = false
        }
        // Both branches get the same storage state, size and search flag; only the large layout
        // also receives applicationState.
        boxWithConstraints.smallOrLarge(
            small = {
                FileBrowserScreenSmall(
                    storageState = storageState,
                    maxWidth = boxWithConstraints.maxWidth,
                    maxHeight = boxWithConstraints.maxHeight,
                    showSearchDialog = showSearchDialogMutableState
                )
            },
            large = {
                FileBrowserScreenLarge(
                    storageState = storageState,
                    applicationState = applicationState,
                    maxWidth = boxWithConstraints.maxWidth,
                    maxHeight = boxWithConstraints.maxHeight,
                    showSearchDialog = showSearchDialogMutableState
                )
            }
        )
        // Shown only while at least one change is not yet dismissed; an empty list shows nothing.
        // It is emitted after the chosen layout.
        if (changeList.any { !it.dismissed }) {
            MementoSyncingScreen(storageState = storageState, settingsScreenStateMutable = settingsScreenStateMutable)
        }
    }
}
