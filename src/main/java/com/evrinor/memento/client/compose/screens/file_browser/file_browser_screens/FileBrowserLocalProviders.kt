/*
 * Holds the file browser's screen state types and hands each one to composables through a
 * composition local that wraps it in a MutableState. The state classes are immutable data classes
 * changed by copying, except DragState, whose fields are vars. A composable gets the shared holder
 * through the matching extractor function, and writers replace the holder's value so that readers
 * of that state recompose. SearchFilterState also has its own copy-based helpers for clearing
 * filters and toggling file categories.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset

import com.evrinor.common.client.compose.shared.EvriNorAlertDialog
import com.evrinor.memento.client.common.statemachine.storage.FileCategory
import com.evrinor.memento.client.common.statemachine.storage.TransferOperationType
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable

object FileBrowserLocalProviders {
    /**
     * Immutable snapshot of the browser screen's dialogs, selection, drag-and-drop and layout
     * flags. Change it by assigning a copy to the MutableState returned by
     * fileBrowserUiStateExtractor so that readers recompose. storageUiSettingsMap and
     * storageViewWidth are keyed by a String per storage, and by default single selection is on
     * and multi-selection is off.
     */
    data class FileBrowserUiState(
        val isAddStorageWindowVisible: Boolean = false,
        val isFileActionDialogVisible: Boolean = false,
        val isRenameStorageDialogVisible: Boolean = false,
        val isProblemListWindowVisible: Boolean = false,
        val showDialog: EvriNorAlertDialog? = null,
        val focusedStorageView: Int = 0,
        val borderedStorageView: Int? = null,
        val selectedFileOrFolder: String? = null,
        val selectedStorage: String? = null,
        val isRemoveStorageDialogVisible: Boolean = false,
        val folderSelectedToPerformActionInto: MementoFolder? = null,
        val fileActionSelectedToPerform: FileAction? = null,
        val filesAndFoldersSelectedForAction: Set<MementoFileItem>? = null,
        val disabledFilesAndFolders: Set<MementoFileItem>? = null,
        val showBottomDrawer: Boolean = false,
        val isMultiSelect: Boolean = false,
        val userRequestedDragAndDropMove: Boolean = false,
        val storageUiSettingsMap: Map<String, StorageUiSettings> = mapOf(),
        val storageViewWidth: Map<String, Float> = mapOf(),
        val isSortMenuVisible: Boolean = false,
        val isDragging: Boolean = false,
        val draggedItemLocation: Offset? = null,
        val dragAndDropTarget: MementoFolder? = null,
        val currentlyHoveredColumn: Int? = null,
        val isDropTargetValid: Boolean = true,
        val disableScrolling: Boolean = false,
        val isClosed: Boolean = false,
        val isForOtherAction: Boolean = false,
        val isSingleSelect: Boolean = true,
        val showActionMenu: Boolean = false,
        val selectedStorageControllerForFileDeletion: Int? = null,
        val displaySpecialModeMessages: Boolean = false,
        val storageCloseModalOpen: Boolean = false,
        val storageOpenModalOpen: Boolean = false,
    )

    @Serializable
    data class StorageUiSettings(
        val hideFiles: Boolean
    )

    /**
     * Groups the problems found for an action: one list tied to the sources, one tied to the
     * action, and the TransferOperationType they belong to, which is null when none is set.
     */
    data class ActionProblemState(
        val sourceProblemList: List<UIFileActionProblem> = listOf(),
        val actionProblemList: List<UIFileActionProblem> = listOf(),
        val operation: TransferOperationType? = null
    )

    /**
     * Search bar layout, visibility and focus flags, plus the CoroutineScope that searches can run
     * in; the two rotation fields hold dropdown icon angles in degrees.
     */
    data class SearchUiState(
        val searchDropdownWidth: Float = 0.0f,
        val offsetForSearchDropDown: Float = 0.0f,
        val showSearchField: Boolean = false,
        val isSearchFieldEnabled: Boolean = true,
        val showStorageResults: Map<String, Boolean> = mapOf(),
        val searchCoroutineScope: CoroutineScope? = null,
        val showSearchFieldCursor: Boolean = true,
        val isDismissed: Boolean = false,
        val languageDropDownIconRotationDegrees: Float = 0f,
        val searchTypeDropDownIconRotationDegrees: Float = 0f,
        val isSearchFieldFocused: Boolean = false,
        val shouldFocusSearchField: Boolean = false
    )

    /**
     * Current search criteria; each helper returns a new instance, so callers must store the
     * result back into the MutableState.
     */
    data class SearchFilterState(
        val query: String = "",
        val selectedStorages: Set<String> = setOf(),
        val yearRange: Pair<Int?, Int?> = Pair(null, null),
        val selectedFileCategories: Set<FileCategory> = setOf()
    ) {
        // Resets every filter but keeps the current query
        fun clearFilters(): SearchFilterState {
            return copy(
                selectedStorages = setOf(),
                yearRange = Pair(null, null),
                selectedFileCategories = setOf()
            )
        }

        fun toggleFileCategory(fileCategory: FileCategory): SearchFilterState {
            val currentSelectedCategories = selectedFileCategories
            // Adds the category if it is absent and removes it if it is present: toggling A on {A,
            // B} gives {B}, and toggling A again gives {A, B}.
            val newSelectedCategories = if (currentSelectedCategories.contains(fileCategory)) {
                currentSelectedCategories - fileCategory
            } else {
                currentSelectedCategories + fileCategory
            }
            return copy(
                selectedFileCategories = newSelectedCategories
            )
        }
    }

    /**
     * Unlike the other state classes, its fields are vars and can be changed in place. A
     * MutableState holding it does not see such a change as a new value; only assigning a new
     * instance does.
     */
    data class DragState(
        var isDragging: Boolean = false,
        var consumed: Boolean = false,
        var draggedTargetFolder: MementoFolder? = null,
    )

    /**
     * A single instance held on the object, separate from the DragState that
     * FileBrowserDragStateProvider creates by default.
     */
    val dragState = DragState()

    /**
     * Each provider's lambda builds the default MutableState that is used when no
     * CompositionLocalProvider above supplies one; a provider higher in the tree can give a
     * subtree its own holder.
     */
    val FileBrowserScreenStateProvider = compositionLocalOf {
        mutableStateOf(FileBrowserUiState())
    }

    val FileBrowserDragStateProvider = compositionLocalOf {
        mutableStateOf(DragState())
    }

    val FileBrowserActionProblemStateProvider = compositionLocalOf {
        mutableStateOf(ActionProblemState())
    }

    val SearchStateProvider = compositionLocalOf {
        mutableStateOf(SearchUiState())
    }

    val SearchFilterStateProvider = compositionLocalOf {
        mutableStateOf(SearchFilterState())
    }


    /**
     * Each extractor returns the holder from the nearest provider, so composables under the same
     * provider share and update one state.
     */
    @Composable
    fun fileBrowserUiStateExtractor(): MutableState<FileBrowserUiState> {
        return FileBrowserScreenStateProvider.current
    }

    @Composable
    fun fileBrowserDragStateExtractor(): MutableState<DragState> {
        return FileBrowserDragStateProvider.current
    }

    @Composable
    fun fileBrowserActionProblemStateExtractor(): MutableState<ActionProblemState> {
        return FileBrowserActionProblemStateProvider.current
    }

    @Composable
    fun searchUiStateExtractor(): MutableState<SearchUiState> {
        return SearchStateProvider.current
    }

    @Composable
    fun searchFilterStateExtractor(): MutableState<SearchFilterState> {
        return SearchFilterStateProvider.current
    }

}
