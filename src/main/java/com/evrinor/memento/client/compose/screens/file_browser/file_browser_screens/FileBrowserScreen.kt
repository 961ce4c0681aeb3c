/*
 * Turns the user's file tree into flat, indented rows for display and shows the file browser
 * screen. Both tree functions walk the tree depth-first, using an ArrayDeque as a stack. They list
 * each node with its depth and expand only open nodes, so the output is in pre-order and closed
 * subtrees are left out. FileBrowserScreen keeps five pieces of UI state across recompositions and
 * hands them to its content through composition locals. It also navigates to the welcome screen
 * once no storage remains and no change is left to review.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.storage.Ordering
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.common.statemachine.storage.StorageSyncedChange
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.FileBrowserScreenToken
import com.evrinor.memento.client.compose.MementoWelcomeScreenNavigationToken
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder

/**
 * Returns (depth, node) rows with the root at depth 0 and each child one level deeper. Within an
 * open folder, folders always come before files. orderingImportance is read only for BY_NAME.
 */
fun presentableTreeToIndentedList(
    treeRoot: PresentableFileItemNode,
    sortOrdering: SortBy,
    orderingImportance: Ordering = Ordering.ASCENDING,
    showHiddenItems: Boolean
): List<Pair<Int, PresentableFileItemNode>> {
    val finalList = mutableListOf<Pair<Int, PresentableFileItemNode>>()
    val deque = ArrayDeque<Pair<Int, PresentableFileItemNode>>()
    deque.addFirst(Pair(0, treeRoot))
    while (deque.isNotEmpty()) {
        // removeLast pops the most recently added child, so a child's whole subtree is listed
        // before its next sibling.
        val next = deque.removeLast()
        if (next.second.isOpen) {
            // A null children list counts as no children, so an open empty folder still yields its
            // own row.
            val nodeChildren = next.second.children?.map { child ->
                Pair(next.first + 1, child)
            } ?: emptyList<Pair<Int, PresentableFileItemNode>>()
            val filteredNodeChildren = if (showHiddenItems) {
                nodeChildren
            } else {
                // Hidden items are dropped together with everything beneath them, because their
                // subtrees are never pushed.
                nodeChildren.filter { (level, node) -> !node.mementoFileItem.isHidden }
            }
            val (childFolders, childFiles) = filteredNodeChildren.partition { (_, node) ->
                node.mementoFileItem is MementoFolder
            }
            // The deque is used as a stack, so children are sorted in reverse of the order they are shown in
            val sortedChildren: Pair<List<Pair<Int, PresentableFileItemNode>>, List<Pair<Int, PresentableFileItemNode>>> = when (sortOrdering) {
                SortBy.BY_NAME -> {
                    when (orderingImportance) {
                        Ordering.ASCENDING -> {
                            // Comparing o2 against o1 sorts names Z to A, and the stack pops the A
                            // end first; e.g. folders b and A are stored as [b, A] and shown as A
                            // then b.
                            Pair(childFolders.sortedWith { o1, o2 ->
                                String.CASE_INSENSITIVE_ORDER.compare(o2.second.mementoFileItem.name, o1.second.mementoFileItem.name)
                            },
                                childFiles.sortedWith { o1, o2 ->
                                    String.CASE_INSENSITIVE_ORDER.compare(o2.second.mementoFileItem.name, o1.second.mementoFileItem.name)
                                })
                        }

                        Ordering.DESCENDING -> {
                            // Stored A to Z here, so the stack shows names Z to A.
                            Pair(childFolders.sortedWith { o1, o2 ->
                                String.CASE_INSENSITIVE_ORDER.compare(o1.second.mementoFileItem.name, o2.second.mementoFileItem.name)
                            },
                                childFiles.sortedWith { o1, o2 ->
                                    String.CASE_INSENSITIVE_ORDER.compare(o1.second.mementoFileItem.name, o2.second.mementoFileItem.name)
                                })
                        }
                    }
                }
                SortBy.BY_MODIFICATION_DATE -> {
                    // Items are sorted oldest first and popped from the end, so the most recently
                    // touched are shown first. On ties, the reversed name comparison below shows
                    // names A to Z.
                    val lastTouchedComparator = Comparator<Pair<Int, PresentableFileItemNode>> { o1, o2 ->
                        compareValues(o1.second.mementoFileItem.lastTouched, o2.second.mementoFileItem.lastTouched)
                    }
                    // Folders with the same modification date are ordered by name
                    val lastTouchedAndNameComparator = lastTouchedComparator.then(Comparator<Pair<Int, PresentableFileItemNode>> { o1, o2 ->
                        String.CASE_INSENSITIVE_ORDER.compare(o2.second.mementoFileItem.name, o1.second.mementoFileItem.name)
                    })
                    // Files have no name tiebreak, and sortedWith is stable, so files with equal
                    // times are shown in the reverse of their order in the children list.
                    Pair(childFolders.sortedWith(lastTouchedAndNameComparator),
                        childFiles.sortedWith { o1, o2 ->
                            compareValues(o1.second.mementoFileItem.lastTouched, o2.second.mementoFileItem.lastTouched)
                        })
                }
                // Folders are shown by name A to Z. Files are sorted smallest first and so shown
                // largest first. Every non-folder child must be a MementoFile here, or the cast
                // throws ClassCastException.
                SortBy.SIZE -> {
                    Pair(childFolders.sortedWith { o1, o2 ->
                        String.CASE_INSENSITIVE_ORDER.compare(o2.second.mementoFileItem.name, o1.second.mementoFileItem.name)
                    },
                        childFiles.sortedWith { o1, o2 ->
                            compareValues((o1.second.mementoFileItem as MementoFile).size, (o2.second.mementoFileItem as MementoFile).size)
                        })
                }
            }
            // Files are added before folders so that folders end up on top of the stack and are
            // shown first.
            val itemList = mutableListOf<Pair<Int, PresentableFileItemNode>>()
            itemList.addAll(sortedChildren.second)
            itemList.addAll(sortedChildren.first)

            deque.addAll(itemList)
        }
        // The node is listed when it is popped, before any of its children, which gives pre-order.
        finalList.add(Pair(next.first, next.second))
    }
    return finalList
}
/**
 * Uses the same walk as above but keeps only folder children, shown by name A to Z, so files never
 * appear even inside open folders. The root is listed whatever its type.
 */
fun presentableTreeToIndentedActionList(
    treeRoot: PresentableFileItemNode,
    showHiddenItems: Boolean
): List<Pair<Int, PresentableFileItemNode>> {
    val finalList = mutableListOf<Pair<Int, PresentableFileItemNode>>()
    val deque = ArrayDeque<Pair<Int, PresentableFileItemNode>>()
    deque.addFirst(Pair(0, treeRoot))
    while (deque.isNotEmpty()) {
        val next = deque.removeLast()
        if (next.second.isOpen) {
            val nodeChildren = next.second.children?.map { child ->
                Pair(next.first + 1, child)
            } ?: emptyList<Pair<Int, PresentableFileItemNode>>()
            val filteredNodeChildren = if (showHiddenItems) {
                // Here showHiddenItems only decides whether hidden folders are kept.
                nodeChildren.filter { (level, node) ->
                    node.mementoFileItem is MementoFolder
                }
            } else {
                nodeChildren.filter { (level, node) ->
                    node.mementoFileItem is MementoFolder && !node.mementoFileItem.isHidden
                }
            }
            val sortedFolders = filteredNodeChildren.sortedWith { o1, o2 ->
                String.CASE_INSENSITIVE_ORDER.compare(o2.second.mementoFileItem.name, o1.second.mementoFileItem.name)
            }

            deque.addAll(sortedFolders)
        }
        finalList.add(Pair(next.first, next.second))
    }
    return finalList
}

/**
 * True when no change is left to show, meaning the list is empty or every change has been
 * dismissed.
 */
fun List<SyncedChange>.isEmptyOrAllDismissed(): Boolean =
    isEmpty() || all { it.dismissed }

/**
 * Width is a third of maxWidth but at least 416dp, and height is half of maxHeight but at least
 * 440dp. For example, a maxWidth of 900dp gives 300dp, raised to 416dp, while 1500dp gives 500dp.
 */
fun getActionDialogSizeModifier(
    maxWidth: Dp,
    maxHeight: Dp
): Modifier {
    return Modifier
        .width((maxWidth / 3).coerceAtLeast(416.dp))
        .height((maxHeight / 2).coerceAtLeast(440.dp))
}

@Composable
fun FileBrowserScreen(
    applicationState: State<SuperState>,
    storageState: State<UserFileStorageState>
) {
    // remember keeps these states across recompositions; they are reset when the screen leaves the
    // composition.
    val fileBrowserUiState = remember { mutableStateOf(FileBrowserLocalProviders.FileBrowserUiState()) }
    val fileBrowserDragState = remember { mutableStateOf(FileBrowserLocalProviders.DragState()) }
    val actionProblemState = remember { mutableStateOf(FileBrowserLocalProviders.ActionProblemState()) }
    val searchUiState = remember { mutableStateOf(FileBrowserLocalProviders.SearchUiState()) }
    val searchFilterState = remember { mutableStateOf(FileBrowserLocalProviders.SearchFilterState()) }
    // Read through State, so a new storage state recomposes the screen and rechecks the exit
    // condition below.
    val pendingChanges = storageState.value.syncedChangesToReview

    val userActionRequired = pendingChanges.any { (it as StorageSyncedChange).userActionRequired }
    val processAction = communicator()
    // This flag is passed straight to the content rather than through a composition local.
    val showSearchDialogMutableState = remember { mutableStateOf(false) }

    // No storage left and nothing to review: go back to the welcome screen
    if (storageState.value.availableStorageIds.isEmpty() && pendingChanges.isEmptyOrAllDismissed()) {
        // The file browser token is removed from the stack before the welcome token is added.
        processAction(
            RemoveFromStack(
                FileBrowserScreenToken
            )
        )
        processAction(
            AddToStack(
                MementoWelcomeScreenNavigationToken
            )
        )
    }
    // BoxWithConstraints measures the available size, and its scope is passed to the content as
    // this.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        CompositionLocalProvider(
            FileBrowserLocalProviders.FileBrowserScreenStateProvider provides fileBrowserUiState,
            FileBrowserLocalProviders.FileBrowserDragStateProvider provides fileBrowserDragState,
            FileBrowserLocalProviders.FileBrowserActionProblemStateProvider provides actionProblemState,
            FileBrowserLocalProviders.SearchStateProvider provides searchUiState,
            FileBrowserLocalProviders.SearchFilterStateProvider provides searchFilterState
        ) {

            // The result of FileBrowserScreenContent is invoked at once inside the providers, so
            // the content and everything it composes can read the five provided states.
            FileBrowserScreenContent(fileBrowserUiState, showSearchDialogMutableState, this, pendingChanges, storageState, applicationState)()
        }

    }


}
