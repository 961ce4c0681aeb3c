/*
 * Bundles window height and width in dp with a large-screen flag.
 */
package com.evrinor.common.client.compose

import androidx.compose.ui.unit.Dp

data class GlobalViewConfiguration (
    val windowHeight: Dp,
    val windowWidth: Dp,
    val largeScreen: Boolean
)
