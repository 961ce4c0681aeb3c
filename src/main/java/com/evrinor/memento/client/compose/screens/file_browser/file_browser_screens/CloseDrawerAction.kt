/*
 * Wraps drawer closing as a plain no-argument callback, launching the suspend call in the given
 * scope so non-suspending click handlers can use it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.material.ScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseDrawerAction(private val scope: CoroutineScope, private val scaffoldState: ScaffoldState) : () -> Unit {
    override fun invoke() {
        scope.launch {
            closeDrawer(scaffoldState)
        }
    }
}
