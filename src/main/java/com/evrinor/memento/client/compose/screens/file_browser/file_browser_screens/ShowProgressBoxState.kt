/*
 * Gives this package the overlay progress card state through a composable getter that only
 * forwards the extractor's result.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evrinor.common.client.compose.overlay.OverlayProviders

@Composable
internal fun showProgressBoxState(): MutableState<OverlayProviders.ProgressCardState> = OverlayProviders.progressCardStateExtractor()
