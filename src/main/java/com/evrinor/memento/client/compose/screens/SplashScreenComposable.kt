/*
 * Draws the splash screen: a single logo image centred in a box that fills the window.
 */
package com.evrinor.memento.client.compose.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables

/**
 * The screen of SplashScreenNavigationToken: the memento logo in the middle of the window.
 */
@Composable
fun SplashScreenComposable() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The logo keeps a fixed 160 dp size at any window size and uses the drawable's own
        // description as its accessibility text.
        Image(
            painter = MementoDrawables.mementoLogo.asPainter(),
            contentDescription = MementoDrawables.mementoLogo.description(),
            modifier = Modifier.size(160.dp)
        )
    }
}
