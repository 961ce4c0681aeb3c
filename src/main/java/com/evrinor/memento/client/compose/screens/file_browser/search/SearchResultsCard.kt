/*
 * Renders the search-and-results card in one of two layouts, chosen from the available space,
 * passing identical results, per-storage states and callbacks to either layout, and also defines
 * an empty centered box.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.memento.client.common.statemachine.storage.SearchResultsOrFailure
import com.evrinor.memento.client.common.statemachine.storage.StorageIdTypeAndDisplayName
import com.evrinor.memento.common.components.IndividualStorageState

/**
 * Both branches pass dismissClicked as the upper-right button handler, so whichever button the
 * layout shows ends up calling it; only isInLargeScreen differs between them.
 */
@Composable
fun SearchAndResultsCards(
    searchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure>,
    individualStorageStates: Map<String, IndividualStorageState>,
    scrollToStorage: (String) -> Unit,
    searchResultClicked: () -> Unit,
    dismissClicked: () -> Unit
) {
    // The constraints scope is needed because smallOrLarge is invoked on it as the receiver.
    BoxWithConstraints {
        // Both layouts show the card expanded, not in a dropdown; the large one shows the minimize
        // button instead of the exit icon.
        this.smallOrLarge(small = {
            SearchAndResultsCard(
                searchResults,
                individualStorageStates,
                isInLargeScreen = false,
                isInDropdown = false,
                scrollToStorageFromSearch = scrollToStorage,
                searchResultClicked = searchResultClicked,
                upperRightButtonClicked = dismissClicked
            )
        }, large = {
            SearchAndResultsCard(
                searchResults,
                individualStorageStates,
                isInLargeScreen = true,
                isInDropdown = false,
                scrollToStorageFromSearch = scrollToStorage,
                searchResultClicked = searchResultClicked,
                upperRightButtonClicked = dismissClicked
            )
        })
    }
}

@Composable
fun NavigatingToResultCard() {
    // The box has no children, so it only takes its constraints and draws nothing of its own.
    BoxWithConstraints(contentAlignment = Alignment.Center) {
    }
}
