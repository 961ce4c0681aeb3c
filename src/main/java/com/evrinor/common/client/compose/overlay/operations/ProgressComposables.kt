/*
 * Small stateless Compose pieces for the operations overlay: a drawn triangle, a tinted icon
 * button, a colored text label and a round indicator dot. Callers pass in every color, text, icon
 * and click handler. Each EvriNorColors value becomes a Compose color through composeColor().
 */
package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.ui.EvriNorDrawable

@Composable
fun TriangleOnTopOfProgressCard() {
    // The coordinates are raw pixels, not dp, so the triangle stays up to 30 by 40 px at any
    // screen density, while the 20.dp canvas scales with density.
    val trianglePath = Path().apply {
        moveTo(10f, 0f) // Top vertex
        lineTo(30f, 40f) // Right vertex
        lineTo(0f, 30f) // Left vertex
        close() // Close the path
    }

    Canvas(modifier = Modifier.size(20.dp)) {
        drawPath(path = trianglePath, color = EvriNorColors.Shade100.composeColor())
    }
}

@Composable
fun TopBarButtonSmall(
    icon: EvriNorDrawable,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The clip comes before the background and the clickable, so both the fill and the click
    // ripple take the rounded shape. The Image sets its own center alignment, so TopStart has no
    // effect on it.
    Box(
        modifier = modifier
            .size(24.dp)
            .clip(ShapeUtil.roundedCornerShape)
            .background(EvriNorColors.Primary100.composeColor())
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // A 16.dp icon centered in the 24.dp box leaves a 4.dp margin on each side. The tint
        // recolors the whole icon to Primary800.
        Image(
            painter = icon.asPainter(),
            contentDescription = icon.description(),
            modifier = Modifier.align(Alignment.Center).size(16.dp),
            colorFilter = ColorFilter.tint(EvriNorColors.Primary800.composeColor())
        )
    }
}

@Composable
internal fun MementoLabel(
    text: String,
    textColor: EvriNorColors,
    backgroundColor: EvriNorColors,
) {
    // The padding sits inside the background, so the color extends 3.dp left and right and 1.dp
    // above and below the text.
    Row(
        modifier = Modifier.background(backgroundColor.composeColor()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp),
            text = text,
            color = textColor.composeColor(),
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = EvriNorTextStyles.evrinorFont,
                letterSpacing = 0.4.sp,
                lineHeight = 16.sp
            )
        )
    }
}

@Composable
internal fun OperationIndicator(color: EvriNorColors) {
    // drawCircle with no radius or center uses half the smaller side, centered, so this draws a
    // dot with a 6.dp radius that fills the canvas.
    Canvas(modifier = Modifier.size(12.dp)) {
        drawCircle(color.composeColor())
    }

}
