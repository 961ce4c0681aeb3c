package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Callback taking a Float that does nothing when invoked.
 */
internal object SingleStorageView2 : (Float) -> Unit {
    override fun invoke(p1: Float) {
    }

}
