/*
 * Draws an alert dialog as a card with a coloured stripe down its left edge, a title, body text
 * and one or two buttons, all taken from an EvriNorAlertDialog. The stripe and title colours come
 * from the dialog's type, and the labels come from its dialogText. While the card is laid out, its
 * measured height is written into remembered state. That state then sizes an empty, non-clickable
 * box that is emitted just before the card, so the box's height follows the card after each layout
 * pass.
 */
package com.evrinor.common.client.compose.shared

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.util.ShapeUtil

/**
 * The width sets the inner row holding the stripe and content. The card's 24.dp horizontal padding
 * lies outside it, so with the default the card takes 328 + 48 = 376.dp across.
 */
@Composable
fun EvriNorAlertDialogComposable(
    data: EvriNorAlertDialog,
    width: Dp = 328.dp
) {
    // Both colours are read once per composition, so a different dialogType only shows after
    // recomposition.
    val sideColor = data.dialogType.sideColor
    val titleColor = data.dialogType.titleColor

    // 192.dp is used only until the card's first layout. After that the height is overwritten with
    // the measured value, and the change recomposes the box.
    val itemHeight = remember { mutableStateOf(192.dp) }
    val density = LocalDensity.current
    // Non-clickable box that follows the measured height of the dialog card
    Box (
        modifier = Modifier
            .height(itemHeight.value)
            .clickable(
                enabled = false,
                onClick = { }
            )
            .clip(shape = ShapeUtil.roundedCornerShape)
    )
    // The card is a sibling of the box, not its child, so where the two sit relative to each other
    // depends on the caller's layout.
    Card(modifier = Modifier.padding(horizontal = 24.dp),
        elevation = 6.dp
    ) {
        // IntrinsicSize.Min gives the row its content's minimum intrinsic height. That bound
        // height is what lets the stripe's fillMaxHeight stretch to match the text column. For
        // example, a card measured at 640 px with a density of 2.0 stores 320.dp.
        Row(
            modifier = Modifier
                .width(width)
                .height(IntrinsicSize.Min)
                .background(
                    color = MaterialTheme.colors.surface
                )
                .onGloballyPositioned {
                    // Pixels are converted to dp with the current density, so the box
                    // matches the card's height on any display.
                    itemHeight.value = with(density) { it.size.height.toDp() }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The stripe is 8.dp wide and at least 48.dp tall, even when the text column is
            // shorter.
            Canvas(modifier = Modifier
                .defaultMinSize(minHeight = 48.dp)
                .fillMaxHeight()
                .width(8.dp)
                .graphicsLayer(alpha = 0.99f),
                onDraw = {
                    drawRect(color = sideColor)
                }
            )
            Column(
                modifier = Modifier
                    .padding(start = 28.dp, top = 24.dp, end = 16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // The row holds only the title, so SpaceBetween leaves it at the start.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = data.dialogText.title,
                        color = titleColor,
                        style = EvriNorTextStyles.h5
                    )
                }

                // The 16.dp vertical padding spaces the body from both the title and the buttons.
                Text(
                    text = data.dialogText.text,
                    modifier = Modifier
                        .padding(vertical = 16.dp),
                    style = EvriNorTextStyles.body
                )
                // End arrangement pushes the accept button, and the refuse button when shown, to
                // the right edge of the content column.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The 16.dp end padding is the gap between the accept and refuse buttons; it
                    // stays even when no refuse button follows.
                    Row(
                        modifier = Modifier
                            .height(64.dp)
                            .padding(end = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        // The dialog does not close itself; acceptAction alone decides what
                        // happens next.
                        Button(
                            onClick = { data.acceptAction() },
                            modifier = Modifier
                        , colors = ButtonDefaults.buttonColors(
                                backgroundColor =  EvriNorColors.Primary500.composeColor
                            ),
                            content = { Text(text = data.dialogText.acceptText) }
                        )
                    }
                    // The refuse button appears only when a refuse action is set. Otherwise the
                    // accept button stands alone.
                    if (data.refuseAction != null) {
                        Row(
                            modifier = Modifier
                                .height(64.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top) {
                            // The safe call reads refuseAction again at click time and does
                            // nothing if it is null by then.
                            Button(
                                onClick = { data.refuseAction?.invoke() },
                                modifier = Modifier
                            , colors = ButtonDefaults.buttonColors(
                                    backgroundColor =  EvriNorColors.Primary500.composeColor
                                ),
                                content = { Text(text = data.dialogText.refuseText) }
                            )
                        }
                    }
                }
            }
        }
    }
}
