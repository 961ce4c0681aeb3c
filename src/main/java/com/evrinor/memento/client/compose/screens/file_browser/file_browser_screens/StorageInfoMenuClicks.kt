/*
 * Pure functions that map a storage menu choice to a new UI state. None of them sends an action or
 * writes shared state, so the caller must assign the result for anything to change. Rename and
 * remove differ only in the dialog flag they set, and both record the storage the dialog acts on.
 * The hidden-items toggle uses the map's + operator, which replaces any existing entry for
 * storageId with a new StorageUiSettings built from hideFiles alone.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Storage menu choices of StorageInfo: each returns the file browser UI state with the matching
 * dialog (or setting) applied to storageId; the screen shows the dialog, which sends the action.
 */
fun renameStorageClick(
    storageId: String,
    fileBrowserUiState: FileBrowserLocalProviders.FileBrowserUiState
): FileBrowserLocalProviders.FileBrowserUiState =
    fileBrowserUiState.copy(isRenameStorageDialogVisible = true, selectedStorage = storageId)

/**
 * Same shape as renameStorageClick; only the dialog flag that becomes true is different.
 */
fun removeStorageClick(
    storageId: String,
    fileBrowserUiState: FileBrowserLocalProviders.FileBrowserUiState
): FileBrowserLocalProviders.FileBrowserUiState =
    fileBrowserUiState.copy(isRemoveStorageDialogVisible = true, selectedStorage = storageId)

/**
 * Stores the shown-or-hidden choice in the storage's settings entry; hideFiles is read as "show
 * hidden items" by the file lists, the same way StorageInfoToggleHidden flips it.
 */
fun toggleHiddenClick(
    storageId: String,
    showHidden: Boolean,
    fileBrowserUiState: FileBrowserLocalProviders.FileBrowserUiState
): FileBrowserLocalProviders.FileBrowserUiState =
    fileBrowserUiState.copy(
        storageUiSettingsMap = fileBrowserUiState.storageUiSettingsMap +
                Pair(storageId, FileBrowserLocalProviders.StorageUiSettings(hideFiles = showHidden))
    )
