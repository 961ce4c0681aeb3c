/*
 * Composition local for inset padding that falls back to a default InsetPaddingValues when no
 * value is provided.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val localInsets: ProvidableCompositionLocal<InsetPaddingValues> = compositionLocalOf { InsetPaddingValues() }
