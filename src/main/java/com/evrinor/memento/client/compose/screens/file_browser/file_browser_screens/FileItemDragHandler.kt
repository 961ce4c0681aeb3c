/*
 * Turns pointer drag events over the file list into either an item drag or plain list panning,
 * acting as a four-argument function called once per event. START hit-tests the visible rows
 * against the pointer and sets the shared drag state only for an item that is not blocked and is
 * already selected. It does this only on a large screen, and only when the same press did not just
 * change the selection. While that drag is active, DRAGGING consumes each event, records the
 * window position and auto-scrolls near the viewport edges. Otherwise DRAGGING pans the list.
 * STOPPED and CANCELLED clear the dragging flag. All cross-composable state flows through the
 * MutableState delegates.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.evrinor.common.client.compose.util.DragEventType
import com.evrinor.common.client.compose.util.InteractionModifiers
import com.evrinor.common.client.compose.util.MutableDragInformation
import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.collections.Quadruple
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FileItemDragHandler(
    private val fileLazyColumnState: LazyListState,
    private val indentedPresentableFileItems: List<Pair<Int, PresentableFileItemNode>>,
    private val fileItemsBeingValidated: List<Pair<UInt, MementoFileItem>>,
    private val fileItemsToBlock: List<Quadruple<UInt, MementoFolder, String, MementoFileItem>>,
    private val isLargeScreen: Boolean,
    private val coroutineScope: CoroutineScope,
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    private val thisClickChangedItemStateDelegate: MutableState<Boolean>,
    private val dragStateDelegate: MutableState<FileBrowserLocalProviders.DragState>,
    private val currentPositionDelegate: MutableState<Offset>,
    private val fileItemListScrollReporter: (Float) -> Unit
) : (MutableDragInformation, InteractionModifiers, Offset, () -> Unit) -> Unit {
    override fun invoke(
        dragInformation: MutableDragInformation,
        interactionModifiers: InteractionModifiers,
        dragAmount: Offset,
        consumeEvent: () -> Unit
    ) {
        when (dragInformation.eventType) {

            DragEventType.START -> {
                composeLogger.debug("Drag start")
                // The relative position is used here because it shares a coordinate space with the
                // lazy list's item offsets.
                val dragStart =
                    dragInformation
                        .mutablePositionInWindow
                        .relativePositionToOffset()

                val item =
                    fileLazyColumnState
                        .layoutInfo
                        .visibleItemsInfo
                        .singleOrNull {
                            // Both bounds are inclusive, so a pointer exactly on a shared edge
                            // matches two rows and singleOrNull gives null. For example, with row
                            // A at offset 0 and size 50 and row B at offset 50, y = 50 matches
                            // both rows, and the start is dropped with a warning.
                            it.offset <= dragStart.y.toInt() && dragStart.y.toInt() <= (it.offset + it.size)
                        }

                if (item == null) {
                    composeLogger.warn("Interaction handler selected item not found")
                    return
                }
                if (item.index == indentedPresentableFileItems.size) {
                    //drag past the last file item, ignore this
                    return
                }

                val dragStartItem = indentedPresentableFileItems[item.index].second.mementoFileItem
                // An item counts as blocked if it appears, by equality, in either the validation
                // list or the block list.
                val findDragStartItemBlockedId = fileItemsBeingValidated.firstOrNull { it.second == dragStartItem }?.first
                val findDragStartItemTransferredId = fileItemsToBlock.firstOrNull { it.second == dragStartItem }?.first
                val isItemBlocked = findDragStartItemBlockedId != null || findDragStartItemTransferredId != null
                if (!isItemBlocked) {
                    //drag only works on large screen
                    val isDragStartItemSelectedForAction = fileBrowserUiStateDelegate.value.filesAndFoldersSelectedForAction?.contains(dragStartItem) ?: false
                    if (isLargeScreen && isDragStartItemSelectedForAction && !thisClickChangedItemStateDelegate.value) {
                        // This builds a fresh DragState instead of copying the old one, so any
                        // other fields go back to their constructor defaults.
                        dragStateDelegate.value = FileBrowserLocalProviders.DragState(true)
                        // The stored position is global (window) coordinates, unlike the relative
                        // point used for hit-testing above.
                        currentPositionDelegate.value =
                            dragInformation.mutablePositionInWindow.globalPositionToOffset()

                    }
                }

            }
            DragEventType.DRAGGING ->{
                if (dragStateDelegate.value.isDragging) {
                    // Events are consumed only in item-drag mode. Pan-mode events below are not
                    // consumed.
                    consumeEvent()
                    currentPositionDelegate.value =
                        dragInformation.mutablePositionInWindow.globalPositionToOffset()
                    fileItemPositionMatrix.reportDragPosition(currentPositionDelegate.value)

                    // This is the top auto-scroll band: relative Y from 0 to 20 inclusive. Each
                    // event in the band launches another scroll, so holding the pointer there
                    // keeps scrolling.
                    if (dragInformation.mutablePositionInWindow.relativePositionY in 0f..20f) {
                        coroutineScope.launch {
                            scrollUpByTen(
                                fileLazyColumnState
                            )
                        }
                    }
                    val end = fileLazyColumnState.layoutInfo.viewportEndOffset
                    // This is the bottom band, measured from viewportEndOffset. For example, an
                    // end of 800 gives the band 780..800.
                    if (dragInformation.mutablePositionInWindow.relativePositionY in (end - 20f)..(end.toFloat())) {
                        coroutineScope.launch {
                            scrollDownByTen(fileLazyColumnState)
                        }
                    }
                } else {
                    // The deltas are negated so the content follows the finger. The horizontal
                    // delta goes to the reporter, and the vertical delta is applied through the
                    // suspending scrollBy, which is why it is launched.
                    coroutineScope.launch {
                        fileItemListScrollReporter(-dragAmount.x)
                        fileLazyColumnState.scrollBy(-dragAmount.y)
                    }
                }
            }

            DragEventType.STOPPED -> {
                composeLogger.debug("Drag stopped")
                // `copy` keeps the other fields, such as consumed, unlike the fresh state built on
                // START.
                dragStateDelegate.value = dragStateDelegate.value.copy(isDragging = false)
            }

            // A cancel clears the dragging flag as a stop does, but marks the drag consumed so no
            // drop follows.
            DragEventType.CANCELLED -> {
                composeLogger.debug("Unexpected drag cancel")
                dragStateDelegate.value = dragStateDelegate.value.copy(isDragging = false, consumed = true)
            }

            // Inactive events are ignored.
            DragEventType.INACTIVE -> {}

        }
    }

}
