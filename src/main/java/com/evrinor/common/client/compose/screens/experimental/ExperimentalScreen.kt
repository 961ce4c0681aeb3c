/*
 * Draws every composable registered in ExperimentalScreenObject, in list order, with no layout of
 * its own around them.
 */
package com.evrinor.common.client.compose.screens.experimental

import androidx.compose.runtime.Composable

@Composable
fun ExperimentalScreen() {
    ExperimentalScreenObject.experimentalSubScreens.forEach {
        it()
    }
}
