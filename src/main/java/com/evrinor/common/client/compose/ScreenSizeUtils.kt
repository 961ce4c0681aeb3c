/*
 * Picks a small or large layout from the box constraints; the keyboard inset is added back to the
 * height used for the aspect ratio.
 */
package com.evrinor.common.client.compose

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.util.localInsets

@Composable
fun BoxWithConstraintsScope.smallOrLarge(
    small: @Composable () -> Unit,
    large: @Composable () -> Unit,
    widthBreakpoint: Dp = 600.dp,
    ratioBreakpoint: Float = 2.0f,
) {
    // Use IME padding (keyboard) as the bottom bar indicator if present
    val bottomBarHeight = localInsets.current.imePaddingValues.calculateBottomPadding()
    val compensatedMaxWidth = maxWidth
    val compensatedMaxHeight = maxHeight + bottomBarHeight
    val ratio = compensatedMaxWidth.div(compensatedMaxHeight)
    // Here && binds before ||, so 700x400dp with no keyboard passes the size test (700>=600,
    // 400>=300), and 500x200dp passes by ratio 2.5.
    if (maxWidth >= widthBreakpoint && (maxHeight >= widthBreakpoint / 2) || ratio >= ratioBreakpoint) {
        large()
    } else {
        small()
    }
}
