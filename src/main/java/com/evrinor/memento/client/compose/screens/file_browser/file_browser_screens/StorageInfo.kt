/*
 * Draws one storage row for the file browser: the storage's icon and bold one-line name on the
 * left half, and a three-dot button on the right that opens a dropdown of actions for that
 * storage. setStorageImage maps a storage controller's runtime type to an EvriNorDrawable, the
 * same type the row takes as storageImage. The rename, remove and hidden-files actions pass
 * storageId and the current shared file-browser UI state to renameStorageClick, removeStorageClick
 * or toggleHiddenClick and store the state they return. The refresh action instead sends a
 * UserRefreshedSingleStorage event through the communicator. Every action first closes the menu,
 * and the hidden-files item is only built when isLocalStorage is true.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.statemachine.storage.UserRefreshedSingleStorage
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoTheme
import com.evrinor.memento.client.compose.screens.file_browser.BottomDrawerAndActionMenuItem
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.components.DropboxRemoteStorageController
import com.evrinor.memento.common.components.GoogleRemoteStorageController
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.components.OneDriveRemoteStorageController
import com.evrinor.memento.common.components.StorageController
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Returns the logo for the controller's runtime type, checking the branches top to bottom so the
 * first matching subtype wins; a null controller gets the hard disk icon, like a local one.
 */
fun setStorageImage(remoteStorageController: StorageController?): EvriNorDrawable {
    return when(remoteStorageController) {
        is GoogleRemoteStorageController -> {
            MementoDrawables.googleDriveLogoSvg
        }
        is OneDriveRemoteStorageController -> {
            MementoDrawables.onedriveLogo
        }
        is DropboxRemoteStorageController -> {
            MementoDrawables.dropboxLogo
        }
        is LocalStorageController -> {
            MementoDrawables.hardDiskIcon
        }
        else -> {
            // Catches null and any StorageController subtype not listed above, so every input
            // still yields an icon.
            MementoDrawables.hardDiskIcon
        }
    }
}

/**
 * Composable for a single storage entry; storageId is passed unchanged to every menu action, and
 * isLocalStorage defaults to false, which leaves out the hidden-files item.
 */
@Composable
fun StorageInfo(
    storageId: String,
    storageName: String,
    storageImage: EvriNorDrawable,
    isLocalStorage: Boolean = false) {
    // Whether the action menu is open: the three-dot click sets it true, and a dismiss or any item
    // click sets it false.
    var isExpanded by remember { mutableStateOf(false) }
    val communicator = communicator()
    // Delegated shared UI state for the file browser; each menu handler replaces it with the new
    // state returned by the matching click function, which receives the current value.
    var fileBrowserUiState by rememberProvidedState { FileBrowserLocalProviders.fileBrowserUiStateExtractor() }
    // Local flag that starts false when the row enters composition and flips on each hidden-files
    // click; it picks that item's icon and label and is passed to toggleHiddenClick.
    var showHidden by remember { mutableStateOf(false) }
    // Fixed 56dp-high row; the fractional heights of both icons below are measured against this
    // height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Left half of the row, taking fillMaxWidth(0.5f), so long storage names are cut at half
        // the row width.
        Row(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon height is 0.4 of the 56dp row, about 22.4dp, with 16dp of space before it
            // and 8dp before the name.
            Image(
                painter = storageImage.asPainter(),
                contentDescription = storageImage.description(),
                modifier =  Modifier
                    .fillMaxHeight(0.4f)
                    .padding(start = 16.dp, end = 8.dp)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One line with no soft wrap and an ellipsis, so a long name ends in "…" and never
                // pushes the row taller than 56dp.
                Text(
                    text = storageName,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MementoTheme.colors.primaryVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
        // Holds the right side of the row, where the three-dot button sits at the end.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Canvas(modifier = Modifier.fillMaxSize(),
                    onDraw = { })
            }
            Row(
                modifier = Modifier
                    .background(Color.Transparent)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // The three-dot button is the only way to open the menu: clicking it sets
                        // isExpanded to true.
                        Image(painter = MementoDrawables.threeCircles.asPainter(),
                            contentDescription = MementoDrawables.threeCircles.description(),
                            modifier = Modifier
                                .fillMaxHeight(0.4f)
                                .padding(end = 16.dp)
                                .clickable {
                                    isExpanded = true
                                })
                        // The dropdown is only put into composition while isExpanded is true, so
                        // closing the menu removes it completely.
                        if (isExpanded) {
                            // Moves the menu's anchor 120dp left and 8dp down from the button, so
                            // the menu opens toward the row's center.
                            Column(modifier = Modifier.offset(x = (-120).dp, y = 8.dp)) {
                                DropdownMenu(
                                    expanded = isExpanded,
                                    onDismissRequest = { isExpanded = false },
                                    modifier = Modifier
                                ) {
                                    // Closes the menu, then stores the state returned by
                                    // renameStorageClick for this storageId.
                                    BottomDrawerAndActionMenuItem(
                                        drawable = MementoDrawables.rename,
                                        actionName = MementoStrings.mementoFileBrowserScreenStrings.rename,
                                        onClick = {
                                            isExpanded = false
                                            fileBrowserUiState = renameStorageClick(
                                                storageId,
                                                fileBrowserUiState)
                                        }
                                    )
                                    // Closes the menu, then stores the state returned by
                                    // removeStorageClick for this storageId.
                                    BottomDrawerAndActionMenuItem(
                                        drawable = MementoDrawables.signOut,
                                        actionName = MementoStrings.mementoFileBrowserScreenStrings.removeStorage,
                                        onClick = {
                                            isExpanded = false
                                            fileBrowserUiState = removeStorageClick(
                                                storageId,
                                                fileBrowserUiState)
                                        }
                                    )
                                    // Reloads this storage's open folders.
                                    BottomDrawerAndActionMenuItem(
                                        drawable = MementoDrawables.cloudContour,
                                        actionName = MementoStrings.mementoFileBrowserScreenStrings.refresh,
                                        onClick = {
                                            isExpanded = false
                                            communicator(UserRefreshedSingleStorage(storageId))
                                        }
                                    )
                                    /**
                                     * Show hidden only when local storage
                                     */
                                    if (isLocalStorage) {
                                        // Both values are set once, from showHidden, and offer the
                                        // opposite of the current mode.
                                        val image: EvriNorDrawable
                                        val descriptionString: String
                                        // When hidden files are shown, the item offers the closed
                                        // eye and the hide label; otherwise it offers the open eye
                                        // and the show label.
                                        if (showHidden) {
                                            image = MementoDrawables.eyeClosed
                                            descriptionString = MementoStrings.mementoFileBrowserScreenStrings.hideHidden
                                        } else {
                                            image = MementoDrawables.eye
                                            descriptionString = MementoStrings.mementoFileBrowserScreenStrings.showHidden
                                        }
                                        // The handler flips showHidden before it calls
                                        // toggleHiddenClick, so the call gets the new value:
                                        // starting from false, toggleHiddenClick receives true,
                                        // and on the next open the item shows the closed eye.
                                        BottomDrawerAndActionMenuItem(
                                            drawable = image,
                                            actionName = descriptionString,
                                            onClick = {
                                                isExpanded = false
                                                showHidden = !showHidden
                                                fileBrowserUiState = toggleHiddenClick(
                                                    storageId,
                                                    showHidden,
                                                    fileBrowserUiState
                                                )
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
