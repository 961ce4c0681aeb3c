/*
 * Draws one storage column of the file browser, with a storage info header, a bread-crumb row with
 * a sort menu, column headers on large screens, and the file item list for the given root. Sort
 * order and the bread-crumb path live in local remembered state. The item list's callback rebuilds
 * the path, which the bread-crumb row then renders. Layout width and the highlight border come
 * from a shared UI state object obtained through rememberProvidedState, which this view updates
 * each time it is positioned.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.BreadCrumbsList
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

import kotlinx.coroutines.launch

@Composable
fun SingleStorageView(
    modifier: Modifier,
    isLargeScreen: Boolean,
    storageState: State<UserFileStorageState>,
    columnWidth: Dp,
    lastScrollRequestId: ULong,
    scrollConsumedLambda: ((ULong) -> Unit)? = {},
    fileItemListScrollReporter: ((Float) -> Unit)? = {},
    root: PresentableFileItemNode,
    index: Int,
    individualStorageState: IndividualStorageState,
) {
    // Read for borderedStorageView and written from onGloballyPositioned, so width reports and
    // border highlighting go through one copyable state value.
    var fileBrowserUiState by rememberProvidedState {
        SingleStorageViewFileBrowserUiState()
    }


    // Ancestors of the last selected item, ordered root-first. Because remember has no keys, a new
    // root value does not clear this path while the view stays in composition.
    val path = remember { mutableStateOf<List<PresentableFileItemNode>>(listOf()) }
    // Starts as BY_NAME and changes only through the SortByDropDown callback; the same value
    // drives the header label and FileItemList.
    val sortBy = remember { mutableStateOf<SortBy>(SortBy.BY_NAME) }
    val coroutineScope = rememberCoroutineScope()
    val breadCrumbScrollState = rememberScrollState()
    val density = LocalDensity.current.density
    val borderedStorageView = fileBrowserUiState.borderedStorageView


    Column(
        modifier
            .clip(ShapeUtil.roundedCornerShape)
            .fillMaxSize()
            .background(MaterialTheme.colors.surface)
            .onGloballyPositioned {
                // Runs on every layout pass that repositions the column. Adding a pair to the map
                // replaces any earlier entry for the same storage controller id, so a 540 px wide
                // column leaves exactly one entry mapping its id to 540f.
                fileBrowserUiState = fileBrowserUiState.copy(
                    storageViewWidth =
                        fileBrowserUiState.storageViewWidth +
                                (root.mementoFileItem.storageControllerId to it.size.width.toFloat())
                )

            }
            .border(
                3.dp, if (borderedStorageView == null || borderedStorageView != index) {
                    // The border is always drawn 3.dp wide so the layout does not shift; only its
                    // colour changes.
                    Color.Transparent
                } else {
                    // Highlighted only when the shared bordered index equals this column's index.
                    MementoColors.Secondary600.composeColor()
                }, shape = ShapeUtil.roundedCornerShape
            ),
    ) {

        //Storage info
        val storageController = root.mementoFileItem.storageController
        // The image choice depends on the controller. The last StorageInfo argument is true only
        // for a LocalStorageController.
        val storageImage = setStorageImage(storageController)
        StorageInfo(
            individualStorageState.storageId,
            individualStorageState.storageMementoName,
            storageImage,
            storageController is LocalStorageController
        )

        // A fixed 48.dp strip whose inner row takes half its height, aligned to the top.
        Row(
            Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // Bread crumbs take the left half of the width and the sort menu is pushed to the
            // right edge by SpaceBetween.
            Row(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.5f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                //Bread crumbs, scrollable horizontally by dragging
                Row(
                    Modifier.fillMaxWidth(0.5f).padding(start = 24.dp)
                        .horizontalScroll(state = breadCrumbScrollState)
                        .draggable(
                            state = rememberDraggableState {
                                // Each drag delta starts its own coroutine on the remembered
                                // scope, because the drag callback itself is not a coroutine.
                                coroutineScope.launch {
                                    scrollBreadCrumbBy(breadCrumbScrollState, it)
                                }
                            },
                            orientation = Orientation.Horizontal
                        )
                ) {

                    // The root crumb receives true only while the path holds fewer than two nodes,
                    // for example when it is empty or when the item sits directly under one
                    // parent.
                    if (path.value.size < 2) {
                        BreadCrumb(root, true)
                    } else {
                        BreadCrumb(root)
                    }
                    // Renders the stored ancestors after the root crumb, in root-first order.
                    BreadCrumbsList(path.value)
                }

                //SortBy drop down menu
                Row(
                    Modifier.padding(end = 28.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only updates local state; recomposition passes the new order to FileItemList
                    // and the headers.
                    SortByDropDown {
                        sortBy.value = it
                    }
                }
            }
        }

        //Files box "column" headers
        if (isLargeScreen) {
            // Header row shown only on large screens.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left header is always the name label.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = MementoStrings.mementoFileBrowserScreenStrings.name,
                        modifier = Modifier.padding(start = 24.dp),
                        color = MementoColors.Shade800.composeColor(),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp
                    )
                }
                // The right header depends on sortBy.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = if (sortBy.value == SortBy.SIZE) {
                            // Any order other than SIZE shows the last-touched label, including
                            // the default BY_NAME.
                            MementoStrings.mementoFileBrowserScreenStrings.size
                        } else MementoStrings.mementoFileBrowserScreenStrings.lastTouched,
                        modifier = Modifier.padding(
                            end =
                            if (sortBy.value == SortBy.SIZE)
                                80.dp
                            else 32.dp
                        ),
                        color = MementoColors.Shade800.composeColor(),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.End,
                        lineHeight = 20.sp
                    )
                }
            }
        }

        //FileItemList
        FileItemList(
            root = root,
            sortBy = sortBy.value,
            storageState = storageState,
            isLargeScreen = isLargeScreen,
             columnWidth = columnWidth,
            columnIndex = index,
            lastScrollRequestId = lastScrollRequestId,
            fileItemListScrollReporter = fileItemListScrollReporter,
            scrollConsumedLambda = scrollConsumedLambda
        ) { item ->
            //Generating all the bread crumbs from top of the stack
            val pathToFile = ArrayDeque<PresentableFileItemNode>()
            // Starts at the item's parent, so the item itself is never part of the path; an item
            // with no parent yields an empty path.
            var tempFile: PresentableFileItemNode? = item.parent
            // Walks up until a node has no parent.
            while (tempFile != null) {
                // Prepending as it climbs makes the topmost ancestor come first; for the chain a →
                // b → item, the deque becomes [a, b].
                pathToFile.addFirst(tempFile)
                tempFile = tempFile.parent
            }
            // Copies the deque into an immutable list before assigning it, which recomposes the
            // bread-crumb row.
            path.value = pathToFile.toList()
        }
    }
}
