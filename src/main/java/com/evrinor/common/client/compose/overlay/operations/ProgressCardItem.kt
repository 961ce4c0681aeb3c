/*
 * Renders one operation as a card in a list. The card has a header with a type icon, a title, an
 * optional failed or cancelled label and a cancel button, then a description line, the start time,
 * a progress bar with a percentage caption, a status caption and a divider. ProgressItem turns
 * either the final status or the description's current progress into one Triple of percentage, bar
 * colour and status. It passes that same value to ProgressBarIndicator and TextUnderProgressBar,
 * so the bar and the captions always agree. A null status means the operation is still running,
 * and any non-null status means it has ended.
 */
package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.getApplicationDate
import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.CancelOperation
import com.evrinor.common.statemachine.OperationDescription
import com.evrinor.common.statemachine.OperationStatus

@Composable
fun ProgressItem(
    operationId: UInt,
    operationDescription: OperationDescription,
    operationStatus: OperationStatus? = null
) {
    // The handler comes from the composition. Clicking cancel only sends a CancelOperation with
    // this card's operationId, and the card itself changes only when the caller later passes a
    // status.
    val processAction = communicator()
    Column(
        modifier = Modifier
            .clip(ShapeUtil.roundedCornerShape6dp)
            .fillMaxWidth()
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // SpaceBetween keeps the icon, title and label group at the start and pushes the cancel
        // button group to the far end of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {

                Image(
                    painter = operationDescription.operationTypeIcon().asPainter(),
                    contentDescription = operationDescription.operationTypeIcon().description(),
                    modifier = Modifier.size(30.dp).padding(end = 8.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade500.composeColor())
                )

                Text(
                    text = operationDescription.operationTypeDescription(),
                    modifier = Modifier.padding(end = 16.dp),
                    color = EvriNorColors.Shade500.composeColor(),
                    style = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = EvriNorTextStyles.evrinorFont,
                        letterSpacing = 0.4.sp,
                        lineHeight = 16.sp,
                    )
                )

                // Only FAILURE and CANCELLED get a label, both in error colours. SUCCESS and null
                // fall into the empty branch, so a success shows only through the bar colour and
                // the caption below.
                when (operationStatus) {
                    OperationStatus.FAILURE -> {
                        Column(modifier = Modifier.padding(top = 2.dp)) {
                            MementoLabel(
                                text = EvriNorStrings.commonStrings.failed,
                                textColor = EvriNorColors.Error500,
                                backgroundColor = EvriNorColors.Error100
                            )
                        }
                    }
                    OperationStatus.CANCELLED -> {
                        Column(modifier = Modifier.padding(top = 2.dp)) {
                            MementoLabel(
                                text = EvriNorStrings.commonStrings.cancelled,
                                textColor = EvriNorColors.Error500,
                                backgroundColor = EvriNorColors.Error100
                            )
                        }
                    }
                    else -> {
                    }
                }

            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Both conditions must hold: the description reports it can be cancelled, and no
                // status has arrived yet. As soon as any status is passed, the button disappears.
                if (operationDescription.isCancellable() && operationStatus == null) {
                    TopBarButtonSmall(
                        icon = EvriNorDrawables.exitIcon,
                        onClick = {
                            processAction(CancelOperation(operationId))
                        }
                    )
                }

            }

        }
        Row(
            modifier = Modifier
                .padding(start = 28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // descriptionIcon() is called up to three times here, and the !! calls rely on it
            // returning the same non-null value each time. When it returns null, no image is drawn
            // and a warning is logged on every composition of this row.
            if (operationDescription.descriptionIcon() != null) {
                Image(
                    painter = operationDescription.descriptionIcon()!!.asPainter(),
                    contentDescription = operationDescription.descriptionIcon()!!.description(),
                    modifier = Modifier.padding(end = 8.dp).size(24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade700.composeColor())
                )
            } else {
                composeLogger.warn("$operationDescription missing icon!")
            }
            Text(
                text = operationDescription.description(),
                modifier = Modifier.wrapContentWidth().padding(end = 16.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EvriNorTextStyles.body
            )
            // The value is read once into a local, so the null check and the Text below use the
            // same string. The fixed 16dp box appears only when there is content.
            val grayBoxContent = operationDescription.grayBoxContent()
            if (grayBoxContent != null) {
                //Gray box

                Box(
                    modifier = Modifier
                        .height(16.dp)
                        .background(EvriNorColors.Shade300.composeColor()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = grayBoxContent,
                        modifier = Modifier.padding(horizontal = 2.dp),
                        color = EvriNorColors.Shade600.composeColor(),
                        style = EvriNorTextStyles.bodyXXSmall
                    )
                }

            }

        }
        Row(
            modifier = Modifier
                .padding(start = 60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The start time is formatted by getApplicationDate and indented further than the
            // description row.
            Text(
                operationDescription.timeStarted.getApplicationDate(),
                color = EvriNorColors.Shade600.composeColor(),
                style = EvriNorTextStyles.bodyXXSmall
            )
        }

        // Worked cases: SUCCESS gives (100, Success500, SUCCESS). FAILURE, CANCELLED or any other
        // non-success status gives (100, Error500, that status). A null status with
        // currentProgress 40 gives (40, Primary500, null). A null status with no current progress
        // gives null, which hides the bar.
        val progressStatus = if (operationStatus != null) {
            Triple(
                100,
                if (operationStatus == OperationStatus.SUCCESS) {
                    EvriNorColors.Success500
                } else {
                    EvriNorColors.Error500
                },
                operationStatus
            )
        } else {
            // The third element is operationStatus, which is always null in this branch. So
            // TextUnderProgressBar draws nothing while the operation is running.
            operationDescription.currentProgress()?.let {
                Triple(
                    it,
                    EvriNorColors.Primary500,
                    operationStatus
                )
            }
        }

        ProgressBarIndicator(progressStatus)

        TextUnderProgressBar(progressStatus)

        Divider(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .height(1.dp),
            color = EvriNorColors.Shade300.composeColor()
        )
    }
}

/**
 * Draws a percentage caption above a linear bar and slides the caption right in proportion to the
 * progress. The bar's measured width is fed back into the caption offset through local state.
 */
@Composable
fun ProgressBarIndicator(
    progressStatus: Triple<Int, EvriNorColors, OperationStatus?>? = null
) {
    Column(
        modifier = Modifier
            .padding(start = 28.dp, top = 4.dp)
    ) {
        // Starts at 0 and is filled in only after the bar is laid out. On the first frame the
        // caption therefore sits at offset 0 and moves once the bar is measured. remember keeps
        // the value across recompositions.
        var widthOfProgressBar by remember { mutableStateOf(0) }
        // The caption is empty at exactly 100 and when there is no progress. Its colour is
        // transparent when the progress is null or above 100, so an ended operation shows a full
        // bar with no number.
        Text(
            text = if (progressStatus?.first != null && progressStatus.first != 100) {
                "${progressStatus.first} %"
            } else {
                ""
            },
            modifier = Modifier
                .padding(vertical = 4.dp)
                .offset {
                    // The maths is integer and divides first. For a bar measured at 476 px,
                    // widthOfProgressBar is 500, and 500 / 100 = 5. At 40 percent the caption
                    // shifts 5 * 40 = 200 px right. Any remainder of the width below 100 px is
                    // dropped.
                    IntOffset(
                        widthOfProgressBar / 100 * (progressStatus?.first ?: 0),
                        0
                    )
                },
            color = if (progressStatus?.first != null && progressStatus.first <= 100) {
                EvriNorColors.Shade600.composeColor()
            } else {
                Color.Transparent
            },
            style = EvriNorTextStyles.bodyXXSmall
        )

        // With no progress, no bar is drawn at all, and widthOfProgressBar stays at its last
        // value. A value of 40 maps to a progress of 0.4f.
        if (progressStatus != null) {
            LinearProgressIndicator(
                progress = progressStatus.first.toFloat() / 100,
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned {
                        // Stores the bar width in pixels plus 24. Writing this state triggers a
                        // recomposition that moves the caption offset above the bar.
                        widthOfProgressBar = it.size.width + 24
                    }
                    .height(6.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = progressStatus.second.composeColor()
            )
        }
    }
}

@Composable
fun TextUnderProgressBar(
    progressStatus: Triple<Int, EvriNorColors, OperationStatus?>? = null
) {
    // The status is shown right-aligned by its toString only when the Triple's third element is
    // non-null, which happens only after the operation has ended.
    if (progressStatus?.third != null) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                progressStatus.third.toString(),
                color = EvriNorColors.Shade600.composeColor(),
                style = TextStyle(
                    fontFamily = EvriNorTextStyles.evrinorFont,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 12.sp,
                    letterSpacing = 0.3.sp,
                    lineHeight = 15.sp
                )
            )
        }
    }

}
