/*
 * Fills a lazy column with one row per indented file item and then a trailing spacer of medium
 * padding. For each row it works out a width from the widest item recorded for this storage in
 * FileItemHorizontalWidth and from the column width. It also writes that widest width into the
 * shared maxItemWidth state. It then checks whether the item matches a transfer or validation
 * block entry. The block id, indent level, width and scroll state go to FileItemContent, which
 * draws the row inside a box of that width.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.compose.MementoTheme
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.collections.Quadruple

/**
 * Because it is a function of LazyListScope, an instance can be passed directly as the content of
 * a lazy column.
 */
internal class FileItemColumnContent(
    private val indentedPresentableFileItems: List<Pair<Int, PresentableFileItemNode>>,
    private val columnIndex: Int,
    private val storageId: String,
    private val columnWidth: Dp,
    private val fileItemsToBlock: List<Quadruple<UInt, MementoFolder, String, MementoFileItem>>,
    private val fileItemsBeingValidated: List<Pair<UInt, MementoFileItem>>,
    private val maxItemWidth: MutableState<Dp>,
    private val dirty: Int,
    private val isLargeScreen: Boolean,
    private val horizontalScrollState: ScrollState,
    private val sortBy: SortBy
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Row keys come from FileItemKey, built from this column's index.
        lazyColumn.itemsIndexed(
            items = indentedPresentableFileItems,
            key = FileItemKey(columnIndex)
        ) { index, indentedPresentableFileItem ->
            val presentableFileItem = indentedPresentableFileItem.second
            val indentLevel = indentedPresentableFileItem.first
            // If no scroll width entry exists for this storage, maxItem is 0.dp, so the row falls
            // back to the column width.
            val maxItem = if (FileItemHorizontalWidth.scrollWidth.value.get(storageId) != null) {
                FileItemHorizontalWidth.getItemWithMaxWidth(storageId)?.second ?: 0.dp
            } else {
                0.dp
            }
            // Example: a widest item of 320.dp in a 240.dp column gives 320.dp, so the row is
            // wider than the column; a widest item of 180.dp gives 240.dp.
            val desiredItemWidth = maxOf(maxItem, columnWidth)
            // This runs for every row as it is composed, and it writes 0.dp when no widest item is
            // found.
            maxItemWidth.value = FileItemHorizontalWidth.getItemWithMaxWidth(storageId)?.second ?: 0.dp

            // An item is blocked while it is being transferred or validated
            val blockInteraction = fileItemsToBlock.singleOrNull {
                (it.second == presentableFileItem.mementoFileItem.parent && it.third == presentableFileItem.mementoFileItem.name) ||
                    it.fourth == presentableFileItem.mementoFileItem
            }
            // singleOrNull gives null when no entry matches or when more than one does, so in both
            // cases the row has no transfer block id.
            val blockId = blockInteraction?.first

            val blockedBecauseOfValidation = fileItemsBeingValidated.singleOrNull {
                it.second == presentableFileItem.mementoFileItem
            }
            // A transfer block id wins; the validation id is used only when no transfer entry
            // matched.
            val blockId2 = blockId ?: blockedBecauseOfValidation?.first

            BoxWithConstraints(modifier = Modifier.width(desiredItemWidth)) {
                FileItemContent(
                    presentableFileItem,
                    indentLevel,
                    desiredItemWidth,
                    columnIndex,
                    index,
                    blockId2,
                    isLargeScreen,
                    columnWidth,
                    horizontalScrollState,
                    sortBy
                ).invoke(this)
            }


        }
        // Added once after all rows, as padding below the last item.
        lazyColumn.item {
            Spacer(modifier = Modifier.height(MementoTheme.measurements.paddingMedium))
        }
    }
}
