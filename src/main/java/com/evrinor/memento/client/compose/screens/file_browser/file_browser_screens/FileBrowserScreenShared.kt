/*
 * Holds the parts both browser layouts share: the top bar, the search overlay and the layer of
 * dialogs drawn over the storages. These parts communicate through the FileBrowserUiState holder
 * from FileBrowserLocalProviders. The top bar sets flags on it, and FileBrowserDialogs reads the
 * same holder on each composition to decide what to show, clearing flags by copy-and-assign when
 * something closes. Navigation requests leave through the communicator as events. The storage
 * state is only read here: its selection, search results and problem maps decide which dialog or
 * overlay appears.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoSettingsScreenToken
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.DragAndDropAlertDialog
import com.evrinor.memento.client.compose.screens.file_browser.DraggedItem
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import com.evrinor.memento.client.compose.screens.file_browser.MultiSelectBar
import com.evrinor.memento.client.compose.screens.file_browser.ShowAddNewStorageDialog
import com.evrinor.memento.client.compose.screens.file_browser.action_problem.ShowActionProblemDialog
import com.evrinor.memento.client.compose.screens.file_browser.action_problem.ShowTransferListProblemDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.CreateFolderActionDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.DeleteActionDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.FileActionDialogBox
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.MoveOrCopyActionDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.RemoveStorageDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.RenameActionDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.RenameStorageDialog
import com.evrinor.memento.client.compose.screens.file_browser.rename_or_create_folder_problem.ShowRenameOrCreateFolderProblemDialog
import com.evrinor.memento.client.compose.screens.file_browser.search.SearchAndResultsCards
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.FilesWithSameName
import com.evrinor.memento.common.components.file_validation.FoldersWithSameName
import com.evrinor.memento.common.components.file_validation.NameHasForbiddenCharacters
import com.evrinor.memento.common.components.file_validation.NameHasForbiddenEndingCharacters
import com.evrinor.memento.common.components.file_validation.NameIsForbidden
import com.evrinor.memento.common.components.file_validation.SameNameDifferentCapitalisationNotAllowed
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors
import kotlinx.coroutines.launch

/**
 * Top bar of both browser layouts: logo, then search, operations, add storage, settings and, on small screens,
 * the menu that opens the bottom drawer.
 */
@Composable
internal fun FileBrowserTopBar(showSearchDialog: MutableState<Boolean>, onMenuClick: (() -> Unit)? = null) {
    // Only the settings icon sends an event; the other icons write local state.
    val processAction = communicator()
    val fileBrowserUiState = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    val showProgressBox = showProgressBoxState()
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = MementoDrawables.mementoLogo.asPainter(),
            contentDescription = MementoDrawables.mementoLogo.description(),
            modifier = Modifier.height(32.dp)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The click action is remembered per holder, so recompositions reuse one instance
            // unless a different showSearchDialog is passed.
            TopBarIcon(MementoDrawables.searchIcon, remember(showSearchDialog) { SearchDialogClickAction(showSearchDialog) })
            // Only the show flag changes; the rest of the progress box state is kept by the copy.
            TopBarIcon(EvriNorDrawables.operationsIcon) { showProgressBox.value = showProgressBox.value.copy(show = true) }
            TopBarIcon(MementoDrawables.addDriveIcon) {
                // FileBrowserDialogs reads this flag and shows the add-storage dialog while it
                // stays set.
                fileBrowserUiState.value = fileBrowserUiState.value.copy(isAddStorageWindowVisible = true)
            }
            TopBarIcon(MementoDrawables.settingsIcon) {
                // Settings opens by sending AddToStack with the settings screen token.
                processAction(AddToStack(MementoSettingsScreenToken))
            }
            // The menu icon appears only when the caller passes onMenuClick;
            // FileBrowserScreenLarge passes none.
            if (onMenuClick != null) {
                TopBarIcon(MementoDrawables.hamburgerIcon, onMenuClick)
            }
        }
    }
}

/**
 * Every top bar icon is 24dp, tinted Shade700 and clickable over its whole area.
 */
@Composable
private fun TopBarIcon(drawable: com.evrinor.common.ui.EvriNorDrawable, onClick: () -> Unit) {
    Image(
        painter = drawable.asPainter(),
        contentDescription = drawable.description(),
        modifier = Modifier.size(24.dp).clickable(onClick = onClick),
        colorFilter = ColorFilter.tint(MementoColors.Shade700.composeColor())
    )
}

/**
 * The search card over the browser; choosing a result scrolls the storage list to its storage, and
 * choosing or dismissing closes it.
 */
@Composable
internal fun FileBrowserSearch(
    storageState: State<UserFileStorageState>,
    showSearchDialog: MutableState<Boolean>,
    modifier: Modifier,
    storageListState: LazyListState
) {
    // scrollToItem suspends, so it runs in a scope tied to this composable.
    val coroutineScope = rememberCoroutineScope()
    Box(modifier = modifier) {
        SearchAndResultsCards(
            searchResults = storageState.value.filteredSearchResults,
            individualStorageStates = storageState.value.individualStorageStates,
            scrollToStorage = { storageId ->
                val index = storageState.value.availableStorageIds.indexOf(storageId)
                if (index >= 0) {
                    // A storage's index in availableStorageIds matches its item index in the
                    // storage LazyRow, because the storage items come before the add-storage card.
                    // For example, with ids [a, b, c], a result from c scrolls to index 2. An id
                    // not in the list gives −1, and no scroll happens.
                    coroutineScope.launch { storageListState.scrollToItem(index) }
                }
            },
            searchResultClicked = { showSearchDialog.value = false },
            dismissClicked = { showSearchDialog.value = false }
        )
    }
}

/**
 * Everything the browser shows over its storages: the multi-select bar, the dragged items, the
 * chosen file action's dialog, the drag and drop confirmation, the storage dialogs, transfer and
 * naming problems.
 */
@Composable
internal fun FileBrowserDialogs(
    storageState: State<UserFileStorageState>,
    maxWidth: Dp,
    maxHeight: Dp,
    isLargeScreen: Boolean
) {
    val fileBrowserUiStateMutable = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    val dragState = FileBrowserLocalProviders.fileBrowserDragStateExtractor()
    // This is a snapshot of the state for the current composition. The writers below copy from the
    // holder's current value instead, so they keep any changes made since.
    val uiState = fileBrowserUiStateMutable.value
    // A missing selection counts as empty, so later checks only test emptiness.
    val selected = uiState.filesAndFoldersSelectedForAction ?: emptySet()
    val action = uiState.fileActionSelectedToPerform
    // Clears both the visibility flag and the chosen action, which stops both the effect below and
    // the dialog guard from acting.
    val closeFileAction: () -> Unit = {
        fileBrowserUiStateMutable.value = fileBrowserUiStateMutable.value.copy(
            isFileActionDialogVisible = false,
            fileActionSelectedToPerform = null
        )
    }

    if (uiState.isMultiSelect) {
        MultiSelectBar(isLargeScreen)
    }
    // The 240 by 40dp drag preview appears only while dragging, and only once a current drag
    // position is recorded.
    if (dragState.value.isDragging && fileItemPositionMatrix.currentDragPosition.value != null) {
        DraggedItem(240.dp, 40.dp, selected)
    }

    // Multi-select is a mode, not a dialog; an action left without items (sent or deselected)
    // closes.
    LaunchedEffect(action, selected.isEmpty()) {
        // Keyed on the action and on whether the selection is empty, so this runs when either
        // changes rather than on every recomposition. MULTI_SELECT is turned into the multi-select
        // mode and cleared as an action.
        if (action == FileAction.MULTI_SELECT) {
            fileBrowserUiStateMutable.value = fileBrowserUiStateMutable.value.copy(
                isMultiSelect = true,
                isFileActionDialogVisible = false,
                fileActionSelectedToPerform = null
            )
        } else if (action != null && selected.isEmpty()) {
            // For example, with RENAME chosen and one item selected, emptying the selection reruns
            // this effect, and closeFileAction clears the action.
            closeFileAction()
        }
    }
    // The non-empty check also covers the frame before the effect runs, where selected.first()
    // would throw on an empty set.
    if (action != null && uiState.isFileActionDialogVisible && selected.isNotEmpty()) {
        when (action) {
            // Copy and move share one dialog, sized from the window's width and height.
            FileAction.COPY, FileAction.MOVE -> FileActionDialogBox(closeFileAction) {
                MoveOrCopyActionDialog(storageState, selected, action, getActionDialogSizeModifier(maxWidth, maxHeight))
            }
            FileAction.RENAME -> FileActionDialogBox(closeFileAction) {
                // Only the first item in the selection's iteration order is passed for renaming.
                RenameActionDialog(selected.first(), closeFileAction)
            }
            FileAction.ADD_FOLDER -> {
                // The new folder goes into the selected folder, or next to the selected file.
                val item = selected.first()
                // When the item is neither a folder nor has a parent, no dialog is drawn, and the
                // action stays set.
                val destinationFolder = item as? MementoFolder ?: item.parent
                if (destinationFolder != null) {
                    FileActionDialogBox(closeFileAction) {
                        CreateFolderActionDialog(destinationFolder, closeFileAction)
                    }
                }
            }
            // Deletion gets the whole selection and the UI state holder itself.
            FileAction.DELETE -> FileActionDialogBox(closeFileAction) {
                DeleteActionDialog(selected, fileBrowserUiStateMutable, closeFileAction)
            }
            else -> {}
        }
    }

    // Copied to a local so that the null check below smart-casts it.
    val dragAndDropTarget = uiState.dragAndDropTarget
    // The drag-and-drop confirmation needs both the request flag and a target.
    if (uiState.userRequestedDragAndDropMove && dragAndDropTarget != null) {
        DragAndDropAlertDialog(selected, dragAndDropTarget)
    }

    val storageId = uiState.selectedStorage
    // The name comes from that storage's own state; if that state is gone, neither storage dialog
    // shows.
    val storageName = storageId?.let { storageState.value.individualStorageStates[it]?.storageMementoName }
    if (storageId != null && storageName != null) {
        // Closes either storage dialog by clearing both flags.
        val closeStorageDialogs: () -> Unit = {
            fileBrowserUiStateMutable.value = fileBrowserUiStateMutable.value.copy(
                isRenameStorageDialogVisible = false,
                isRemoveStorageDialogVisible = false
            )
        }
        // If both flags are set, renaming wins over removing.
        if (uiState.isRenameStorageDialogVisible) {
            FileActionDialogBox(closeStorageDialogs) {
                RenameStorageDialog(storageId, storageName, closeStorageDialogs)
            }
        } else if (uiState.isRemoveStorageDialogVisible) {
            FileActionDialogBox(closeStorageDialogs) {
                RemoveStorageDialog(storageId, storageName, closeStorageDialogs)
            }
        }
    }

    if (uiState.isAddStorageWindowVisible) {
        // Shown while the flag set by the top bar's add-storage icon stays on.
        ShowAddNewStorageDialog(fileBrowserUiStateMutable)
    }

    // Only the first entry of each problem map is considered.
    val sourceProblems = storageState.value.sourceProblemMap.entries.firstOrNull()
    // Picks the first transfer that has a problem whose problemSolution is still null; transfers
    // whose problems all have solutions are skipped.
    val transferProblem = storageState.value.transferProblemMap.entries.firstNotNullOfOrNull { (transferId, problems) ->
        problems.transferProblems.firstOrNull { it.problemSolution == null }?.let { Pair(transferId, it) }
    }
    val namingProblems = storageState.value.renameOrCreateFolderProblemMap.entries.firstOrNull()
    // Only one problem dialog shows at a time, by priority: source problems first, then unsolved
    // transfer problems, then naming problems. The next one appears once the earlier map no longer
    // yields an entry.
    if (sourceProblems != null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            ShowTransferListProblemDialog(sourceProblems.key, sourceProblems.value)
        }
    } else if (transferProblem != null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            ShowActionProblemDialog(transferProblem.first, transferProblem.second)
        }
    } else if (namingProblems != null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // All naming problems of that entry are shown together, one message per line. Types
            // that problemText does not list fall back to the generic same-name message.
            ShowRenameOrCreateFolderProblemDialog(namingProblems.key, namingProblems.value.joinToString("\n") { it.problemText() })
        }
    }
}

/**
 * The message shown for a rename or new-folder problem.
 */
private fun FileOperationProblem.problemText(): String = when (this) {
    is NameHasForbiddenCharacters -> MementoStrings.actionProblemsString.nameHasForbiddenCharacters(forbiddenCharacters)
    is NameHasForbiddenEndingCharacters -> MementoStrings.actionProblemsString.nameHasForbiddenEndingCharacters(forbiddenEndingCharacters)
    is NameIsForbidden -> MementoStrings.actionProblemsString.nameIsForbidden(forbiddenNames)
    is FilesWithSameName -> MementoStrings.actionProblemsString.fileWithSameNameExists
    is FoldersWithSameName -> MementoStrings.actionProblemsString.folderWithSameNameExists
    is SameNameDifferentCapitalisationNotAllowed -> MementoStrings.actionProblemsString.itemWithSameNameDifferentCapitalisationExists
    else -> MementoStrings.actionProblemsString.itemWithSameNameExists
}
