/*
 * Object that implements (Float) -> Unit, usable wherever a Float callback must be supplied.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

/**
 * Callback taking a Float that does nothing when invoked.
 */
internal object SingleStorageViewIgnoreFloat : (Float) -> Unit {
    override fun invoke(p1: Float) {
    }

}
