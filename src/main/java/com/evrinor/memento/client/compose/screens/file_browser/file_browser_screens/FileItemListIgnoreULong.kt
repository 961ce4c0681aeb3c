/*
 * Implements the (ULong) -> Unit function type directly, so it fits anywhere such a callback is
 * expected.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Shared no-op for the ULong callback, used where no reaction to the value is needed.
 */
internal object FileItemListIgnoreULong : (ULong) -> Unit {
    override fun invoke(it: ULong) {
        //NoOp
    }
}
