/*
 * Requests focus on the given FocusRequester when run as a suspend block taking a CoroutineScope;
 * the scope argument is not used.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

internal class FilterByYearFocusRequest(private val focusRequester: FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
