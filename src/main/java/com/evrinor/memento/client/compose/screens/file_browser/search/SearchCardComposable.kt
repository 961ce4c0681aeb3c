/*
 * Renders the file browser's search card. It shows a title row with a corner button that depends
 * on context, an optional query field, a horizontal row of filters, and a scrollable list of
 * results grouped by storage. Query and filter state, plus UI state such as the running search
 * scope and which storage groups are folded, come from FileBrowserLocalProviders and are written
 * back through Compose state delegates. Typing updates the query and calls runSearchWithDebounce,
 * which cancels the previous search scope and launches runSearch on a new one. Clearing and
 * choosing a result send actions through the communicator, and a chosen result also calls the
 * caller's callbacks.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.client.compose.util.fadingBottom
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.memento.client.common.statemachine.storage.SearchResultsOrFailure
import com.evrinor.memento.client.common.statemachine.storage.StorageIdTypeAndDisplayName
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedClearSearch
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedShowSearchResult
import com.evrinor.memento.client.compose.screens.file_browser.search.filters.FilterByFileCategory
import com.evrinor.memento.client.compose.screens.file_browser.search.filters.FilterByStorage
import com.evrinor.memento.client.compose.screens.file_browser.search.filters.FilterByYear
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoTheme
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.getIconForController
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * When isInDropdown is true, the query field and its divider are left out, so only filters and
 * results show. searchResults drives the list, and each key becomes one group in the map's
 * iteration order. individualStorageStates only feeds the storage filter.
 */
@Composable
fun SearchAndResultsCard(
    searchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure>,
    individualStorageStates: Map<String, IndividualStorageState>,
    isInLargeScreen: Boolean,
    isInDropdown: Boolean,
    scrollToStorageFromSearch: (String) -> Unit,
    searchResultClicked: () -> Unit,
    upperRightButtonClicked: () -> Unit,
) {
    val processAction = communicator()
    var coroutineScope: CoroutineScope? by remember { mutableStateOf(null) }
    val scope = rememberCoroutineScope()
    val focusRequester = remember{ FocusRequester() }
    val searchFilterStateMutable = FileBrowserLocalProviders.searchFilterStateExtractor()
    // remember without keys keeps the MutableState handed over on first composition. Every
    // assignment through this delegate sets that state's value, and the change is visible right
    // away to later reads, including the one in runSearchWithDebounce.
    var searchFilterState by remember { searchFilterStateMutable }
    val searchUiStateMutable = FileBrowserLocalProviders.searchUiStateExtractor()
    var searchFilterUiState by remember { searchUiStateMutable }
    val lazyListState = rememberLazyListState()

    // The list has its own draggable, and each drag delta launches a scroll on the composition
    // scope with the sign flipped. Dragging a finger down by 30px calls scrollBy(-30), which moves
    // the list toward its first items, the way touch scrolling does.
    val draggableState = rememberDraggableState() {scope.launch {lazyListState.scrollBy(-it)}}

    // Cancels any pending search and starts a new one on a fresh scope; an empty query clears the results
    fun runSearchWithDebounce() {
        // An empty query never starts a search; it sends a clear instead, so erasing the last
        // character empties the results.
        if (searchFilterState.query.isNotEmpty()) {
            // Cancelling the old scope stops any runSearch still in flight at its next suspension
            // point. A slower, older query therefore cannot keep running next to the new one.
            searchFilterUiState.searchCoroutineScope?.cancel()
            // The fresh scope uses Dispatchers.Default, so runSearch runs off the main thread. It
            // is stored in the UI state so the next keystroke or an empty query can cancel it.
            searchFilterUiState = searchFilterUiState.copy(searchCoroutineScope = CoroutineScope(context = Dispatchers.Default))
            searchFilterUiState.searchCoroutineScope?.launch {
                runSearch(processAction, searchFilterState, searchFilterUiState)
            }

        } else {
            // The clear is sent before cancelling. The cancelled scope stays in the UI state, and
            // cancelling it again on the next query has no further effect.
            processAction(UserRequestedClearSearch)
            searchFilterUiState.searchCoroutineScope?.cancel()
        }
    }

    // The clickable with an empty handler and no indication takes taps on the card's bare area
    // without a ripple, instead of letting them reach composables below.
    Card(
        modifier = Modifier.fillMaxSize().clickable(enabled = true, onClick = {}, indication = null, interactionSource = MutableInteractionSource()),
        shape = ShapeUtil.roundedCornerShape,
        elevation = 8.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp)
                .fillMaxSize()
                .fadingBottom()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    text = MementoStrings.mementoSearchStrings.title,
                    color = EvriNorColors.Shade500.composeColor(),
                    style = EvriNorTextStyles.h4,
                )
                // The button only forwards the click; whether it maximizes, minimizes or closes is
                // up to the caller.
                TopRightButtonInSearchCard(isInDropdown, isInLargeScreen) {
                    upperRightButtonClicked()
                }
            }
            if (!isInDropdown) {
                // The constant key runs this once each time the input block enters composition, so
                // the field gains focus when the card opens outside a dropdown, and again whenever
                // isInDropdown turns false.
                LaunchedEffect(true) {
                    focusRequester.requestFocus()
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                ) {
                    Image(
                        painter = MementoDrawables.searchIcon.asPainter(),
                        contentDescription = MementoDrawables.searchIcon.description(),
                        modifier = Modifier.padding(start = 8.dp, top = 8.dp).size(18.dp),
                        colorFilter = ColorFilter.tint(EvriNorColors.Shade700.composeColor()),
                    )
                    // The query is written before runSearchWithDebounce runs because that function
                    // reads searchFilterState.query to decide between searching and clearing.
                    BasicTextField(
                        value = searchFilterState.query,
                        onValueChange = {
                            searchFilterState = searchFilterState.copy(query = it)
                            runSearchWithDebounce()
                        },
                        modifier = Modifier.padding(start = 8.dp, top = 8.dp)
                            .onShiftAndBackspacePressed {
                                // Shift plus backspace empties the query text only; unlike
                                // onValueChange or the Clear button, it neither starts a search
                                // nor sends UserRequestedClearSearch.
                                searchFilterState = searchFilterState.copy(query = "")
                            }
                            .focusRequester(focusRequester)
                            .fillMaxWidth(1f),
                        singleLine = true,
                    )
                }
                Divider(
                    modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth(1f).height(2.dp)
                        .background(MementoColors.Shade700.composeColor()),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = MementoStrings.mementoSearchStrings.filters,
                    color = EvriNorColors.Shade800.composeColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                // copy resets just the query and keeps the other filter fields, then the clear
                // action empties the results.
                TextButton(
                    onClick = {
                        searchFilterState = searchFilterState.copy(query = "")
                        processAction(UserRequestedClearSearch)
                    },
                    content = { Text("Clear") }
                )
            }

            // Filters sit outside the LazyColumn, so they stay in place while results scroll.
            SearchFilters(individualStorageStates)

            LazyColumn(
                state = lazyListState,
                modifier = Modifier
                    .draggable(
                        state = draggableState,
                        orientation = Orientation.Vertical
                    )
                    .animateContentSize(animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessLow)),
            ) {
                // One group per searched storage: a failure, a placeholder while its search runs,
                // or a header with its results, which the caret folds (shown by default).
                searchResults.forEach { (controllerAndDisplayName, resultsOrFailure) ->
                    val results = resultsOrFailure.searchResults
                    // A failure is checked first, so an entry that has both a failure reason and
                    // results shows only the error row. A null list with no failure means that
                    // storage's search has not finished.
                    if (resultsOrFailure.failureReason != null) {
                        item { SearchErrors(controllerAndDisplayName) }
                    } else if (results == null) {
                        item { WaitingForSearchResults(controllerAndDisplayName) }
                    } else {
                        val storageId = controllerAndDisplayName.storageId
                        // A storage with no entry in the map counts as expanded. After the first
                        // tap on its header, the map holds storageId to false and the group folds.
                        val showResults = searchFilterUiState.showStorageResults[storageId] ?: true
                        item {
                            StorageProviderHeader(controllerAndDisplayName, results.size, showResults) {
                                // Map plus replaces any existing key, so the map never holds more
                                // than one entry per storage. For example, tapping twice takes a
                                // missing entry to false and then to true.
                                searchFilterUiState = searchFilterUiState.copy(
                                    showStorageResults = searchFilterUiState.showStorageResults + (storageId to !showResults)
                                )
                            }
                        }
                        if (showResults) {
                            // When a group is folded, its header still shows the count from
                            // results.size, but no result rows are emitted.
                            items(results) { result ->
                                SingleSearchResult(result) {
                                    // The action is sent first, then the browser is scrolled to
                                    // the result's storage, and the caller is told last.
                                    processAction(UserRequestedShowSearchResult(result))
                                    scrollToStorageFromSearch(storageId)
                                    searchResultClicked()
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}

/**
 * isInDropdown is checked before isInLargeScreen, so a dropdown shows the 16dp maximize icon even
 * on a large screen. Otherwise a large screen gets minimize and anything else gets the exit icon,
 * both at 24dp. All three branches call the same onClick.
 */
@Composable
fun TopRightButtonInSearchCard(
    isInDropdown: Boolean,
    isInLargeScreen: Boolean,
    onClick: () -> Unit
) {
    if (isInDropdown) {
        Image(
            modifier = Modifier
                .padding(top = 24.dp)
                .size(16.dp)
                .clickable {
                    onClick()
                },
            painter = MementoDrawables.maximize.asPainter(),
            contentDescription = MementoDrawables.maximize.description(),
            colorFilter = ColorFilter.tint(EvriNorColors.Shade900.composeColor()),
        )
    } else if (isInLargeScreen) {
        Image(
            modifier = Modifier
                .padding(top = 24.dp)
                .size(24.dp)
                .clickable {
                    onClick()
                },
            painter = MementoDrawables.minimize.asPainter(),
            contentDescription = MementoDrawables.minimize.description(),
            colorFilter = ColorFilter.tint(EvriNorColors.Shade900.composeColor()),
        )
    } else {
        Image(
            modifier = Modifier
                .padding(top = 24.dp)
                .size(24.dp)
                .clickable {
                    onClick()
                },
            painter = MementoDrawables.exitIcon.asPainter(),
            contentDescription = MementoDrawables.exitIcon.description(),
            colorFilter = ColorFilter.tint(EvriNorColors.Shade700.composeColor()),
        )
    }
}

/**
 * The three filters are laid out in a fixed order in a horizontally scrolling row. The storage
 * filter gets the storage states as a list in the map's value order.
 */
@Composable
fun SearchFilters(individualStorageStates: Map<String, IndividualStorageState>) {
    LazyRow(modifier = Modifier.padding(bottom = 8.dp).fillMaxWidth(), horizontalArrangement = Arrangement.Start, content = {
        item {
            FilterByStorage(individualStorageStates.values.toList())
        }
        item {
            FilterByFileCategory()
        }
        item {
            FilterByYear()
        }
    })
}

@Composable
fun SearchErrors(controllerAndDisplayName: StorageIdTypeAndDisplayName) {
    // Padding comes before clip and the background is added after it, so the rounded fill covers
    // only the 32dp band and the vertical padding stays transparent.
    val errorModifier = Modifier.padding(top = 16.dp, bottom = 16.dp).height(32.dp).clip(
        ShapeUtil.roundedCornerShape)
    Row(
        modifier = errorModifier.background(color = MementoColors.Primary100.composeColor()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {

        // The storage icon is looked up from storageType, the same way for both the painter and
        // its description.
        Image(
            modifier = Modifier.padding(start = 8.dp).size(24.dp),
            painter = getIconForController(controllerAndDisplayName.storageType).asPainter(),
            contentDescription = getIconForController(controllerAndDisplayName.storageType).description(),
        )
        // The display name is limited to one line and 70% of the width offered to it, and it ends
        // with an ellipsis when too long, which leaves room for the failure message after it.
        Text(
            text = controllerAndDisplayName.displayName,
            modifier = Modifier.padding(start = 8.dp, end = 8.dp).offset(y = (-2).dp).fillMaxWidth(0.7f),
            color = MementoTheme.colors.primaryVariant,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The failure message fills whatever width is left in the row after the icon and name.
        Text(
            text = MementoStrings.mementoUserStorageSubMachineStrings.searchFailed,
            modifier = Modifier.fillMaxWidth()
        )

    }

}
