/*
 * Renders one storage entry of a lazy list through a callable object, so the list's item builder
 * can pass in its scope and item index. The constructor holds shared inputs: the observed storage
 * state, an action dispatcher, layout widths, a loading flag and the last scroll request id. Each
 * call looks up the folder tree for the storage id at that index. If the tree is missing, it sets
 * the flag, dispatches a visibility action to request the storage and shows a loading placeholder.
 * Once the tree is present, it clears the flag and shows the storage view, passing down the scroll
 * request id and a callback that stores the id the view has consumed.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.AddNewStorageLarge
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.StorageProviderVisible
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.common.components.IndividualStorageState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of one storage entry in the small-screen file browser list.
 */
class FileBrowserContentSmallItem(
    private val items: List<Any>,
    private val storageState: State<UserFileStorageState>,
    private val processAction: (action: StorageProviderVisible) -> Unit,
    private val maxWidth: Dp,
    private val columnPadding: Dp,
    private val isLoadingStorage: MutableState<Boolean>,
    private val columnWidth: Dp,
    private val lastScrollRequestId: MutableState<ULong>,
    private val coroutineScope: CoroutineScope,
    private val scrollState: LazyListState
) {
    @Composable
    operator fun invoke(itemsScope: LazyItemScope, itemIndex: Int) {
        // Items are expected to be storage id strings; any other element makes the cast throw
        // ClassCastException, and itemIndex must be within items.
        val storageId: String = items[itemIndex] as String
        val index: Int = itemIndex
        val item: String = storageId
        // A null tree means this storage's folders are not yet in the loaded map; the lookup runs
        // again whenever storageState changes and recomposes this item.
        val ourTree = storageState.value.loadedFoldersMap[item]
        if (ourTree == null) {
            // Storage not loaded yet: request it and show the loading placeholder
            isLoadingStorage.value = true
            // This is dispatched on every composition while the tree is missing, so the handler
            // can receive repeated requests until the map fills in.
            processAction(StorageProviderVisible(item))
            // The flag is read again after dispatch, so the placeholder is drawn only if the flag
            // is still true at this point.
            if (isLoadingStorage.value) {
                Box(
                    modifier = Modifier.width(maxWidth.minus(columnPadding)).padding(horizontal = 12.dp)
                        .padding(vertical = 24.dp),
                    content = {
                        AddNewStorageLarge(
                            modifier = Modifier
                                .shadow(4.dp, shape = ShapeUtil.roundedCornerShape),
                            isLoading = isLoadingStorage.value
                        )
                    }
                )
            }
        } else {
            // The flag is cleared as soon as this storage's tree is found.
            isLoadingStorage.value = false
            val storage: PresentableFileItemNode = storageState.value
                .loadedFoldersMap[item]!!
            // Both maps must hold the id together: a loaded tree with no individual state makes
            // this throw NullPointerException.
            val individualStorageState: IndividualStorageState = storageState.value
                .individualStorageStates[item]!!
            // The width is the available width minus the column padding, for example 400dp - 32dp
            // gives 368dp, before the 4dp side padding is applied.
            Box(
                modifier = Modifier.width(maxWidth.minus(columnPadding)).padding(horizontal = 4.dp)
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
                content = {
                    SingleStorageView(
                        modifier = Modifier
                            .shadow(4.dp, shape = ShapeUtil.roundedCornerShape),
                        isLargeScreen = false,
                        storageState = storageState,
                        columnWidth = columnWidth,
                        lastScrollRequestId = lastScrollRequestId.value,
                        scrollConsumedLambda = remember(lastScrollRequestId) {
                            { requestId: ULong -> lastScrollRequestId.value = requestId }
                        },
                        root = storage,
                        index = index,
                        individualStorageState = individualStorageState
                    )
                }
            )
        }
    }
}
