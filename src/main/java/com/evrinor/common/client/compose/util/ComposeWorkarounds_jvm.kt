/*
 * Gives desktop JVM versions of small Compose helpers that shared client code calls. The
 * pointer-event modifier passes its arguments straight to Compose's experimental onPointerEvent.
 * The lazy-list scrollbar uses the app palette, a 4dp thickness and rounded corners, and keeps the
 * hover timing and minimum thumb height of the current ScrollbarStyle. Keyboard visibility, back
 * handling and the cursor brush give fixed results here.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors

/**
 * JVM version of Compose API workarounds, to fix common Compose problems when targeting different platforms
 */

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.commonOnPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: AwaitPointerEventScope.(PointerEvent) -> Unit
): Modifier {
    // Every argument is passed on unchanged, so the default pass is Main, just as in Compose's own
    // API.
    return onPointerEvent(eventType, pass, onEvent)
}

@Composable
internal fun MementoVerticalScrollBar(
    lazyListState: LazyListState,
    modifier: Modifier,
    content: @Composable (() -> Unit)
) {
    // The adapter links the thumb's size and offset to the list's scroll state, so dragging the
    // thumb scrolls the list.
    val adapter = rememberScrollbarAdapter(lazyListState)

    val thickness = 4.dp

    val hoverColor = EvriNorColors.Primary500.composeColor()
    val unhoverColor = EvriNorColors.Primary300.composeColor()
    val shape = RoundedCornerShape(4.0.dp)
    // These two values come from LocalScrollbarStyle, so they follow the surrounding theme and
    // only thickness, shape and colors are replaced.
    val hoverDurationMillis = LocalScrollbarStyle.current.hoverDurationMillis
    val minimalHeight = LocalScrollbarStyle.current.minimalHeight
    VerticalScrollbar(
        adapter, modifier,
        style = ScrollbarStyle(
            minimalHeight = minimalHeight,
            thickness = thickness,
            shape = shape,
            hoverDurationMillis = hoverDurationMillis,
            hoverColor = hoverColor,
            unhoverColor = unhoverColor
        )
    )
}

@Composable
fun isKeyboardShowing(): State<Boolean> {
    // The state is not remembered, so each recomposition creates a new one, and callers always
    // read false.
    return mutableStateOf(false)
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
}

@Composable
fun cursorColor(
    showCursor: Boolean
): Brush {
    // showCursor is not used; the brush is always the theme's primary color.
    return SolidColor(MaterialTheme.colors.primary)
}
