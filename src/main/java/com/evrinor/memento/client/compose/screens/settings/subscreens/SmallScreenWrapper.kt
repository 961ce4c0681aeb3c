/*
 * Wraps sub-screen content in a Material Card that fills the available space.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SmallSubScreenWrapper(
    content: @Composable () -> Unit
) {
    // Modifier order matters here: background and fillMaxSize come before padding, so the surface
    // colour covers the whole area while the content is inset 16dp.
    Card(
        modifier = Modifier
            .background(color = MaterialTheme.colors.surface)
            .fillMaxSize()
            .padding(16.dp)
    ) {
        content()
    }
}
