/*
 * Fills a lazy list with one item for each drive in the current set.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.common.components.LocalDrive

internal class LocalDriveList(
    private val localDrives: MutableState<Set<LocalDrive>>,
    private val processAction: (Action) -> Unit,
    private val onDismiss : () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Copies the set into a list to fix the index order for this pass. Content type and item
        // content share this one list, so they agree. An empty set gives zero items.
        val drives = localDrives.value.toList()

        lazyColumn.items(
            count = drives.size,
            contentType = ItemContentTypeAt(ItemContentType, drives),
            itemContent = DriveItemContent(drives, processAction, onDismiss)
        )

    }
}
