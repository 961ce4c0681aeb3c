/*
 * Compose dialogs of the file browser for renaming items, creating folders, deleting items,
 * renaming or removing a storage account and adding a storage, plus the add-storage card. Most
 * dialogs keep their input in remembered state and enable the action only for valid input. They
 * send one user action through processAction from communicator and then call onExit.
 * FileActionDialogCard gives them a common layout, and FileActionDialogBox dims the screen behind
 * them. The delete and add-storage dialogs hand their remembered state objects to helper classes
 * that run on click.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.ConfirmationDialog
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogText
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedFolderCreation
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedRemoveStorage
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedRename
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedRenameStorage
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.isAndroidPermissionNeeded
import com.evrinor.memento.client.compose.screens.welcome.DefaultChooseDriveDialog
import com.evrinor.memento.client.compose.ui.util.LoadingMementoAnimation
import com.evrinor.memento.common.components.DropboxRemoteStorageController
import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.components.LocalStorageDriveHelper
import com.evrinor.memento.common.components.OneDriveRemoteStorageController
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

/**
 * Card shared by the file action dialogs: a title, the content and a row with cancel and the
 * action button, which is enabled only while actionEnabled holds.
 */
@Composable
private fun FileActionDialogCard(
    title: String,
    actionText: String,
    actionEnabled: Boolean,
    onAction: () -> Unit,
    onExit: () -> Unit,
    content: @Composable () -> Unit
) {
    // The card is fixed at 400 dp wide, so the dialog keeps its width at any window size.
    Card(
        modifier = Modifier.width(400.dp),
        shape = ShapeUtil.roundedCornerShape,
        elevation = 8.dp
    ) {
        // Title, content and button row are spaced 16 dp apart inside a 24 dp inner margin.
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(title, style = EvriNorTextStyles.h4, color = MementoColors.Shade800.composeColor())
            // Each dialog's own fields go between the title and the button row.
            content()
            // The buttons sit at the right end of a full-width row.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Every dialog built on this card sends cancel through
                // DeleteActionDialogExitAction with its own onExit, not only the delete dialog.
                TextButton(onClick = DeleteActionDialogExitAction(onExit)) {
                    Text(MementoStrings.mementoFileBrowserScreenStrings.cancel, color = MementoColors.Primary800.composeColor())
                }
                // onAction is called as given, so closing the dialog after the action is left to
                // the caller's lambda. The rename and create dialogs call onExit themselves.
                Button(
                    onClick = onAction,
                    enabled = actionEnabled,
                    modifier = Modifier.padding(start = 8.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = MementoColors.Primary500.composeColor())
                ) {
                    // onPrimary keeps the label readable on the Primary500 background.
                    Text(actionText, color = MaterialTheme.colors.onPrimary)
                }
            }
        }
    }
}

/**
 * Dims the screen behind a dialog and centres it; a tap on the dimmed part calls onExit.
 */
@Composable
fun FileActionDialogBox(onExit: () -> Unit, content: @Composable () -> Unit) {
    // The box fills the window and centres the dialog on top of the background.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The background is drawn first, so the dialog content is laid over the dimmed background.
        DialogBackground(onClick = onExit)
        content()
    }
}

/**
 * Asks for a new name for fileItem and sends UserRequestedRename; the name starts as the current
 * one and must change and not be blank.
 */
@Composable
fun RenameActionDialog(fileItem: MementoFileItem, onExit: () -> Unit) {
    val processAction = communicator()
    // The text is keyed on fileItem. A new item resets the text to its name, while edits survive
    // recompositions for the same item.
    var newName by remember(fileItem) { mutableStateOf(fileItem.name) }
    // Example for an item named a.txt: the text a.txt or only spaces keeps the action disabled,
    // while b.txt enables it.
    FileActionDialogCard(
        title = MementoStrings.mementoFileBrowserScreenStrings.rename,
        actionText = MementoStrings.mementoFileBrowserScreenStrings.renameButton,
        actionEnabled = newName.isNotBlank() && newName != fileItem.name,
        onAction = {
            processAction(UserRequestedRename(fileItem, newName))
            onExit()
        },
        onExit = onExit
    ) {
        OutlinedTextField(value = newName, onValueChange = { newName = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Asks for the name of a new folder inside destinationFolder and sends
 * UserRequestedFolderCreation.
 */
@Composable
fun CreateFolderActionDialog(destinationFolder: MementoFolder, onExit: () -> Unit) {
    val processAction = communicator()
    // The name starts empty and is reset when the destination folder changes.
    var folderName by remember(destinationFolder) { mutableStateOf("") }
    // Only blank input is refused; the name is sent as typed, with any surrounding spaces
    // included.
    FileActionDialogCard(
        title = MementoStrings.mementoFileBrowserScreenStrings.newFolder,
        actionText = MementoStrings.mementoFileBrowserScreenStrings.create,
        actionEnabled = folderName.isNotBlank(),
        onAction = {
            processAction(UserRequestedFolderCreation(folderName, destinationFolder))
            onExit()
        },
        onExit = onExit
    ) {
        OutlinedTextField(
            value = folderName,
            onValueChange = { folderName = it },
            singleLine = true,
            label = { Text(MementoStrings.mementoFileBrowserScreenStrings.folderName) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Asks whether to move the items to the trash or, where the storage allows it, delete them
 * permanently; DeleteFilesAction sends one UserRequestedFileDeletion per item.
 */
@Composable
fun DeleteActionDialog(
    fileItemList: Set<MementoFileItem>,
    fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    onExit: () -> Unit
) {
    val processAction = communicator()
    // Dropbox and OneDrive items only go to the trash here, so the permanent choice is not offered.
    val isDropboxOrOneDrive = fileItemList.any {
        // One Dropbox or OneDrive item in the selection hides the permanent option for the whole
        // selection. For example, two local files plus one Dropbox file offer the trash only.
        it.storageController is DropboxRemoteStorageController || it.storageController is OneDriveRemoteStorageController
    }
    // Remembered without keys, so the flag and the label keep their values for the dialog's
    // lifetime even if fileItemList changes.
    val permanentlyDelete = remember { mutableStateOf(false) }
    // The label starts as the trash label; the toggle and the checkbox receive this state together
    // with the flag.
    val actionText = remember { mutableStateOf(MementoStrings.mementoFileBrowserScreenStrings.moveToTrash) }
    // Rebuilt only when the selection or processAction changes. It receives the permanentlyDelete
    // state object and fileBrowserUiState rather than onExit.
    val deleteFiles = remember(fileItemList, processAction) {
        DeleteFilesAction(fileItemList, processAction, permanentlyDelete, fileBrowserUiState)
    }
    // An empty selection disables the action. The click runs deleteFiles directly, so this dialog
    // doesn't call onExit after it.
    FileActionDialogCard(
        title = MementoStrings.mementoFileBrowserScreenStrings.delete,
        actionText = actionText.value,
        actionEnabled = fileItemList.isNotEmpty(),
        onAction = deleteFiles,
        onExit = onExit
    ) {
        Text(
            if (isDropboxOrOneDrive) {
                MementoStrings.mementoFileBrowserScreenStrings.moveToTrashQuestion
            } else {
                MementoStrings.mementoFileBrowserScreenStrings.moveToTrashOrDelete
            }
        )
        // The permanent-delete row exists only when no selected item belongs to a Dropbox or
        // OneDrive storage.
        if (!isDropboxOrOneDrive) {
            // The whole row is clickable, not just the checkbox. The toggle is created once, and
            // the isDropboxOrOneDrive it receives is always false while this row is shown.
            Row(
                modifier = Modifier.clickable(
                    onClick = remember { DeleteActionDialogToggleAction(isDropboxOrOneDrive, permanentlyDelete, actionText) }
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A new checkbox object is built on every recomposition around the same two states
                // and this RowScope, then drawn by Content.
                DeleteActionDialogCheckbox(permanentlyDelete, actionText, this).Content()
                Text(MementoStrings.mementoFileBrowserScreenStrings.permanentlyDelete)
            }
        }
    }
}

/**
 * Asks for a new name of a storage account and sends UserRequestedRenameStorage.
 */
@Composable
fun RenameStorageDialog(storageId: String, storageName: String, onExit: () -> Unit) {
    val processAction = communicator()
    // Keyed on storageId only, so a changed storageName for the same id keeps the text already
    // entered.
    var newName by remember(storageId) { mutableStateOf(storageName) }
    // Example: renaming storage Work to Work stays disabled, while Work 2 sends
    // UserRequestedRenameStorage with the id, the new name and the old name Work.
    FileActionDialogCard(
        title = MementoStrings.mementoFileBrowserScreenStrings.rename,
        actionText = MementoStrings.mementoFileBrowserScreenStrings.renameButton,
        actionEnabled = newName.isNotBlank() && newName != storageName,
        onAction = {
            processAction(UserRequestedRenameStorage(storageId, newName, storageName))
            onExit()
        },
        onExit = onExit
    ) {
        OutlinedTextField(value = newName, onValueChange = { newName = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Confirms removing a storage account and sends UserRequestedRemoveStorage.
 */
@Composable
fun RemoveStorageDialog(storageId: String, storageName: String, onExit: () -> Unit) {
    val processAction = communicator()
    // The text parts are the question, the storage name, the remove label and the cancel label.
    // Accepting sends the removal and closes; refusing only closes.
    val dialog = ConfirmationDialog(
        dialogText = EvriNorAlertDialogText(
            MementoStrings.mementoFileBrowserScreenStrings.areYouSure,
            storageName,
            MementoStrings.mementoFileBrowserScreenStrings.removeStorage,
            MementoStrings.mementoFileBrowserScreenStrings.cancel,
        ),
        acceptAction = {
            processAction(UserRequestedRemoveStorage(storageId))
            onExit()
        },
        refuseAction = onExit
    )
    EvriNorAlertDialogComposable(dialog)
}

/**
 * Lists the storage types that can be added (AddNewStorageDialogItems); with several local drives
 * the drive picker opens first.
 */
@Composable
fun AddNewStorageDialog(modifier: Modifier) {
    val processAction = communicator()
    // The shared file browser UI state, used here to hide the add-storage window when the drive
    // picker closes.
    val fileBrowserUiState = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    // isAndroidPermissionNeeded returns false here, so the item list is built with
    // permissionNeeded false.
    val permissionNeeded = isAndroidPermissionNeeded()
    val localRequestedButNoPermission = remember { mutableStateOf(false) }
    // The drive set is read from LocalStorageDriveHelper once, at the first composition; later
    // changes come only through this state.
    val localDrives = remember { mutableStateOf<Set<LocalDrive>>(LocalStorageDriveHelper.allDrives) }
    val showDrivePicker = remember { mutableStateOf(false) }
    // Rebuilt only when processAction or permissionNeeded change. The remembered state objects it
    // receives keep their identity across recompositions.
    val items = remember(processAction, permissionNeeded) {
        AddNewStorageDialogItems(
            processAction,
            permissionNeeded,
            localRequestedButNoPermission,
            localDrives,
            showDrivePicker,
            fileBrowserUiState
        )
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The caller's modifier comes first. clip precedes background so the surface colour has
        // rounded corners, and padding follows background so the colour also fills the padding.
        Column(
            modifier = modifier
                .width(400.dp)
                .clip(ShapeUtil.roundedCornerShape)
                .background(MaterialTheme.colors.surface)
                .padding(24.dp)
        ) {
            Text(
                MementoStrings.mementoFileBrowserScreenStrings.addDriveAccount,
                style = EvriNorTextStyles.h4,
                color = MementoColors.Shade800.composeColor(),
                modifier = Modifier.padding(bottom = 16.dp)
            )
            // items is the LazyListScope content built by AddNewStorageDialogItems.
            LazyColumn(content = items)
        }
        // The drive picker is laid over the list in the same centred Box while showDrivePicker is
        // true.
        if (showDrivePicker.value) {
            DefaultChooseDriveDialog {
                // Closing the picker also hides the add-storage window, so both close together.
                showDrivePicker.value = false
                // copy changes only isAddStorageWindowVisible and keeps every other field.
                fileBrowserUiState.value = fileBrowserUiState.value.copy(isAddStorageWindowVisible = false)
            }
        }
    }
}

/**
 * The add-storage card at the end of the storage list; while a storage loads it shows the loading
 * animation instead of the button.
 */
@Composable
fun AddNewStorageLarge(modifier: Modifier, isLoading: Boolean) {
    val fileBrowserUiState = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), elevation = 4.dp) {
        Box(modifier = Modifier.padding(24.dp), contentAlignment = Alignment.Center) {
            // While a storage loads, the 48 dp animation replaces the button, and nothing here can
            // open the add window.
            if (isLoading) {
                LoadingMementoAnimation(48.dp)
            } else {
                // Only sets isAddStorageWindowVisible to true; the drive picker's close callback
                // in AddNewStorageDialog is one place that clears it.
                TextButton(onClick = {
                    fileBrowserUiState.value = fileBrowserUiState.value.copy(isAddStorageWindowVisible = true)
                }) {
                    Text(MementoStrings.mementoFileBrowserScreenStrings.addNewSpace, color = MementoColors.Primary800.composeColor())
                }
            }
        }
    }
}
