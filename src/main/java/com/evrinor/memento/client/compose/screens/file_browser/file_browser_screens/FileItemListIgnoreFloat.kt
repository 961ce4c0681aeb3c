/*
 * Implements the (Float) -> Unit function type directly, so it fits anywhere such a callback is
 * expected.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Shared no-op for the float callback, so callers need no fresh lambda on each use.
 */
internal object FileItemListIgnoreFloat: (Float) -> Unit {
    override fun invoke(it: Float) {
        //No op
    }
}
