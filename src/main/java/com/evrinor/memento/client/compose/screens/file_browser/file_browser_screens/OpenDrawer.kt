/*
 * Suspends until the scaffold's navigation drawer finishes opening.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.material.ScaffoldState

internal suspend fun openDrawer(scaffoldState: ScaffoldState) {
    scaffoldState.drawerState.open()
}
