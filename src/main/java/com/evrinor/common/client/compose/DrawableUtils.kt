package com.evrinor.common.client.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import com.evrinor.common.client.compose.util.IntervalTracker
import com.evrinor.common.ui.EvriNorDrawable
import androidx.compose.ui.res.painterResource
import kotlin.time.Duration

internal var counter = 0
internal val painterIntervalTracker = IntervalTracker()
internal var totalWait: Duration = Duration.ZERO

@Composable
public fun EvriNorDrawable.asPainter() : Painter {
    // Resolves the drawable's compose resource path each composition; the path must name a
    // resource bundled with the app.
    return painterResource(this.composeResourcePath)
}

// Detects taps through pointer input; enabled, onClickLabel and role are not used.
@Composable
public fun Modifier.betterClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier {
    // The receiver modifier is the restart key, so the gesture detector restarts when this
    // modifier instance changes.
    return this.pointerInput(this) {
        // Only single taps reach onClick; the modifier chain built here is returned to the
        // caller.
        detectTapGestures(onTap = {
            onClick()
        })
    }
}
