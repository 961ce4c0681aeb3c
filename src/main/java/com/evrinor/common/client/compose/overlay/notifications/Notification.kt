/*
 * Draws a notification as a rounded box in the style's background colour, with a tinted icon, the
 * message text and an accent strip at the left edge. The Box stacks its children in order, so the
 * strip is drawn last, on top. NotificationLarge gives the same output as NotificationSmall.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.asPainter

/**
 * The box wraps its width to its content, which the text mostly sets: 72dp of start padding, then
 * the text, then 24dp at the end.
 */
@Composable
fun NotificationSmall(text: String, notificationStyle: NotificationStyle) {
    // IntrinsicSize.Min makes the strip's fillMaxHeight match the content height, and its 48dp
    // minimum keeps a short message at least that tall. The 0.99f alpha layer gives the strip its
    // own offscreen buffer, so SrcOut clears only pixels of the strip. From 4dp of its 8dp width,
    // SrcOut clears the rounded rect's right half, leaving a 4dp bar in iconColor.
    Box(
        Modifier
            .padding(start = 8.dp, end = 8.dp, bottom = 32.dp)
            .height(IntrinsicSize.Min)
            .wrapContentWidth()
            .background(
                color = notificationStyle.backgroundColor,
                shape = RoundedCornerShape(3.dp)
            )
    ) {

        // The icon covers 24dp to 48dp from the left edge, so the text's 72dp start padding leaves
        // a 24dp gap after it.
        Image(
            modifier = Modifier
                .padding(start = 24.dp)
                .align(Alignment.CenterStart)
                .size(24.dp),
            contentDescription = notificationStyle.icon.description(),
            painter = notificationStyle.icon.asPainter(),
            colorFilter = ColorFilter.tint(notificationStyle.iconColor)
        )

        Text(
            modifier = Modifier
                .padding(start = 72.dp, end = 24.dp, top = 12.dp, bottom = 12.dp)
                .align(Alignment.Center),
            text = text,
            color = notificationStyle.textColor
        )

        // Left accent strip: rounded rect in the icon colour, right half cut out
        Canvas(
            modifier = Modifier.defaultMinSize(minHeight = 48.dp)
                .fillMaxHeight()
                .width(8.dp).graphicsLayer(alpha = 0.99f),
            onDraw = {
                drawRoundRect(
                    notificationStyle.iconColor,
                    size = size,
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx()),
                    blendMode = BlendMode.Src
                )
                drawRect(
                    notificationStyle.backgroundColor,
                    topLeft = (Offset(size.width / 2f, 0f)),
                    size = size,
                    blendMode = BlendMode.SrcOut
                )
            }
        )
    }
}

/**
 * This delegates to NotificationSmall, so both functions draw the same layout and sizes.
 */
@Composable
fun NotificationLarge(text: String, notificationStyle: NotificationStyle) {
    NotificationSmall(text, notificationStyle)
}
