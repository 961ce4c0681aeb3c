/*
 * Scrolls the file lazy column to the row holding a requested item, then marks the scroll request
 * consumed by its id. The row is found by comparing mementoFileItem values in
 * indentedPresentableFileItems, so the first row with an equal item wins. If no row matches, a
 * debug line is logged and the request is not marked consumed. In the DEV environment a
 * RuntimeException is thrown after that log.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState

import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.memento.client.common.statemachine.storage.ConsumableScrollRequest
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode

import kotlin.Pair

internal suspend fun scrollToFileItem(
    indentedPresentableFileItems: MutableList<Pair<Int, PresentableFileItemNode>>,
    presentableItem: PresentableFileItemNode,
    fileLazyColumnState: LazyListState,
    scrollConsumedLambda: (ULong) -> Unit,
    scrollRequest: ConsumableScrollRequest
) {
    val index = indentedPresentableFileItems.indexOfFirst { it.second.mementoFileItem == presentableItem.mementoFileItem }
    if (index != -1) {
        composeLogger.debug("Scrolling to $index")
        // scrollToItem suspends until the jump is applied, with a scrollOffset of 5 pixels within
        // the item. The consumption callback runs only after the scroll completes.
        fileLazyColumnState.scrollToItem(index, 5)
        scrollConsumedLambda(scrollRequest.requestId)
    } else {
        composeLogger.debug("Couldn't find file ${presentableItem.mementoFileItem}")
        if (selectedEnvironment == DeploymentEnvironment.DEV) {
            throw RuntimeException("Couldn't match file in shown lists ${presentableItem.mementoFileItem}")
        }

    }
}
