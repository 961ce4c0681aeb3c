/*
 * Bundles status bar, navigation bar and keyboard padding into one immutable value.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.foundation.layout.PaddingValues

/**
 * Each field defaults to zero padding, so callers set only the insets they need.
 */
data class InsetPaddingValues(
    val statusBarPaddingValues: PaddingValues = PaddingValues(),
    val navigationBarPaddingValues: PaddingValues = PaddingValues(),
    val imePaddingValues: PaddingValues = PaddingValues(),
)
