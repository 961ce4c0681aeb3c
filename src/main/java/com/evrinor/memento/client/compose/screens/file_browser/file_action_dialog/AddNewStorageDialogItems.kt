/*
 * Builds the rows of the add-new-storage dialog: invoke receives a LazyListScope, removes the TEST
 * provider from all SupportedStorageProviderType values and adds one lazy item for each remaining
 * type. Each row's content and content type are looked up by index in that same filtered list. The
 * shared state holders pass through to the row content unchanged.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

internal class AddNewStorageDialogItems(
    private val processAction: (Action) -> Unit,
    private val isAndroidPermissionNeeded: Boolean,
    private val localRequestedButNoPermission: MutableState<Boolean>,
    private val localDrives: MutableState<Set<LocalDrive>>,
    private val showDrivePicker: MutableState<Boolean>,
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Filtering once here keeps the item count, the content-type lookup and the row content on
        // one list, so index i names the same provider in all three.
        val storageTypes = SupportedStorageProviderType.values().filterNot {
            it == SupportedStorageProviderType.TEST
        }
        val providerItemContent = ProviderItemContent(
                storageTypes,
                processAction,
                isAndroidPermissionNeeded,
                localRequestedButNoPermission,
                localDrives,
                showDrivePicker,
                fileBrowserUiState
            )
        lazyColumn.items(storageTypes.size,
            contentType = ItemContentTypeFunction(
                storageTypes,
                NullItemContentType
            ),
            itemContent = { index -> providerItemContent(this, index) }
        )
    }
}
