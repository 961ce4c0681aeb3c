/*
 * Supplies the Desktop platform name and two composables whose bodies are empty.
 */
package com.evrinor.common.client.compose

import androidx.compose.runtime.Composable

public val platformName: String = "Desktop"

@Composable
public fun showAsSplashWindow() {
}

@Composable
public fun maximize() {
}
