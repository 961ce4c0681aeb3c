/*
 * Returned from a DisposableEffect, so when the effect leaves composition or its keys change, the
 * search UI state is marked dismissed while its other fields are kept.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

class SearchUiStateDisposable(
    private val searchUiState: MutableState<FileBrowserLocalProviders.SearchUiState>
) : DisposableEffectResult {
    override fun dispose() {
        searchUiState.value = searchUiState.value.copy(
            isDismissed = true
        )
    }
}
