/*
 * Draws the loading drawable turning forever at the given size, 24 dp by default, tinted with the
 * theme's secondary colour.
 */
package com.evrinor.memento.client.compose.ui.util

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.asPainter
import com.evrinor.identity.client.compose.drawables.IdentityDrawables

/**
 * The spinning loading icon of the identity LoadingAnimation, without its dimmed background, so it
 * can sit inline in a row.
 */
@Composable
fun LoadingMementoAnimation(size: Dp = 24.dp) {
    // Remembered, so the transition keeps running across recompositions for as long as this stays
    // in composition.
    val infiniteTransition = rememberInfiniteTransition()
    // Each 900 ms cycle waits 100 ms, then turns from 0 to 360 degrees in 800 ms; Restart jumps
    // back to 0, which looks the same as 360.
    val animationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, delayMillis = 100),
            repeatMode = RepeatMode.Restart,
        )
    )
    // size comes before rotate, so the layout box stays fixed while the image turns inside it.
    Image(
        modifier = Modifier.size(size).rotate(animationAngle),
        painter = IdentityDrawables.loading.asPainter(),
        contentDescription = IdentityDrawables.loading.description(),
        colorFilter = ColorFilter.tint(MaterialTheme.colors.secondary)
    )
}
