/*
 * Shares a MutableState holding a progress card's visibility through the composition;
 * progressCardStateExtractor reads the nearest provided value, so readers and writers must sit
 * under the same provider to see each other's changes.
 */
package com.evrinor.common.client.compose.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf

object OverlayProviders {
    data class ProgressCardState(
        val show: Boolean = false
    )

    /**
     * Without a provider, the default is a hidden card, because ProgressCardState's show defaults
     * to false.
     */
    val ProgressCardStateProvider: ProvidableCompositionLocal<MutableState<ProgressCardState>> =
        compositionLocalOf { mutableStateOf(ProgressCardState()) }

    @Composable
    fun progressCardStateExtractor() = ProgressCardStateProvider.current
}
