/*
 * Scrolls the breadcrumb row by the negated delta, so a positive delta moves its scroll position
 * back toward the start.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy

suspend fun scrollBreadCrumbBy(breadCrumbScrollState: ScrollState, delta: Float) {
    breadCrumbScrollState.scrollBy(-delta)
}
