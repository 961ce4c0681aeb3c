/*
 * Object that implements (ULong) -> Unit, usable wherever a ULong callback must be supplied.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Callback taking a ULong that does nothing when invoked.
 */
internal object SingleStorageViewIgnoreULong : (ULong) -> Unit {
    override fun invoke(p1: ULong) {
    }

}
