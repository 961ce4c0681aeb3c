/*
 * Draws one row of the add-storage list: the provider's icon, an add-drive label, and a click
 * handler that decides what happens next. For remote providers, the handler sends an OAuth token
 * request through processAction and closes the window. For the local provider, it does one of
 * three things: it flags a missing Android permission, it opens the drive picker when there are
 * several drives, or it requests the single drive directly. The handler writes to the MutableState
 * holders it is given and then sets the window's visibility from the branch it took. The click
 * lambda is remembered against the provider and all of these dependencies, so it is rebuilt only
 * when one of them changes.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.RequestLocalStorage
import com.evrinor.memento.client.common.statemachine.storage.RequestOAuthTokenBecauseRemoteAccountIsAdded
import com.evrinor.memento.client.compose.screens.composeDescription
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

class ProviderItemContent(
    val itemsData: List<SupportedStorageProviderType>,
    val processAction: (Action)->Unit,
    val isAndroidPermissionNeeded: Boolean,
    val localRequestedButNoPermission: MutableState<Boolean>,
    val localDrives: MutableState<Set<LocalDrive>>,
    val showDrivePicker: MutableState<Boolean>,
    val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) {
    /**
     * Draws the row for itemsData[index]. An index outside the list throws before anything is
     * drawn.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Inside this block, this is the provider type, so the when below and presentableName both
        // refer to it.
        with(itemsData[index]) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
                    .clickable(onClick = remember(
                        this,
                        processAction,
                        isAndroidPermissionNeeded,
                        localRequestedButNoPermission,
                        localDrives,
                        showDrivePicker,
                        fileBrowserUiState
                    ) {
                        {
                            composeDescription().addStorageString.invoke()
                            // Each branch returns true when the window must stay open for a
                            // follow-up step (the permission flow or the drive picker). It returns
                            // false once a storage request has been sent.
                            val dialogShouldBeVisible = when (this) {
                                SupportedStorageProviderType.GOOGLE_GDRIVE,
                                SupportedStorageProviderType.MICROSOFT_ONEDRIVE,
                                SupportedStorageProviderType.DROPBOX -> {
                                    // The OAuth request is handed to processAction, and the window
                                    // is closed straight after.
                                    processAction(
                                        RequestOAuthTokenBecauseRemoteAccountIsAdded(
                                            this
                                        )
                                    )
                                    false
                                }
                                SupportedStorageProviderType.LOCAL -> {
                                    // The permission check runs first, so when permission is
                                    // needed the drive set is never read.
                                    if (isAndroidPermissionNeeded) {
                                        // Marks the local request as pending on permission, and
                                        // the window stays visible.
                                        localRequestedButNoPermission.value = true
                                        true
                                    } else {
                                        // Example: with two drives, the picker opens and the
                                        // window stays. With one drive, that drive is requested
                                        // and the window closes.
                                        if (localDrives.value.size > 1) {
                                            //Show drive picker
                                            showDrivePicker.value = true
                                            true
                                        } else {
                                            // single() throws if the set is empty, so with zero
                                            // drives this click fails instead of sending a
                                            // request.
                                            processAction(
                                                RequestLocalStorage(localDrives.value.single())
                                            )
                                            false
                                        }

                                    }
                                }
                                SupportedStorageProviderType.TEST -> {
                                    // Clicking a TEST entry throws before the state write below,
                                    // so the UI state is left unchanged.
                                    throw RuntimeException("TEST storage outside test")
                                }
                            }

                            // copy keeps all other UI fields and replaces only the window
                            // visibility with the branch result.
                            fileBrowserUiState.value = fileBrowserUiState.value.copy(isAddStorageWindowVisible = dialogShouldBeVisible)
                        }
                    })
            ) {
                // The icon painter and its content description both come from the provider's
                // compose description.
                Image(
                    painter = this@with.composeDescription().icon.asPainter(),
                    contentDescription = this@with.composeDescription().icon.description(),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(24.dp)
                )
                // The label is held to one line and ellipsized, so a long provider name never
                // wraps the row.
                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.addDriveButton(providerName = presentableName),
                    modifier = Modifier.padding(start = 16.dp),
                    color = EvriNorColors.Shade900.composeColor(),
                    lineHeight = 32.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = EvriNorTextStyles.h5
                )

            }
        }
    }

}
