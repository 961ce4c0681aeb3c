package com.evrinor.common.client.compose

import androidx.compose.runtime.Composable

/**
 * Fixed on JVM; splash and maximize below do nothing here.
 */
public actual fun getPlatformName(): String = "Desktop"

@Composable
public actual fun showAsSplashWindow() {
}

@Composable
public actual fun maximize() {
}
