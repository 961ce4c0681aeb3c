package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.components.file_validation.FileTransferProblem
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

// Draws a problem file item's icon and name on a rounded background, followed by
// its path and, optionally, the error message.
@Composable
fun FileItemWithBackground(fileProblem: UIFileActionProblem, showErrorName: Boolean) {
    val fileItem = fileProblem.sourceFileItem
    // Anything that is not a folder, including a null source item, gets the file icon.
    val icon = when (fileItem) {
        is MementoFolder -> MementoDrawables.folderIcon
        is MementoFile -> MementoDrawables.fileIcon
        else -> MementoDrawables.fileIcon
    }
    Column() {
        // The fixed 280 by 40 dp size keeps every problem row the same shape, and clipping before
        // the background rounds the coloured area.
        Row(
            modifier = Modifier
                .clip(ShapeUtil.roundedCornerShape)
                .width(280.dp)
                .height(40.dp)
                .background(MementoColors.Shade200.composeColor()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For NOT_ENOUGH_SPACE the row shows only the localized not-enough-space text, with no
            // icon or file name, so that case does not need a source item name.
            if (fileProblem.problemType == FileTransferProblem.NOT_ENOUGH_SPACE) {
                Text(
                    text = MementoStrings.actionProblemsString.notEnoughSpace,
                    modifier = Modifier.padding(
                        start = 16.dp,
                    ),
                    color = MementoColors.Shade900.composeColor(),
                    fontSize = 12.sp,
                )
            } else {
                Image(
                    icon.asPainter(),
                    icon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically).padding(horizontal = 16.dp),
                    colorFilter = ColorFilter.tint(MementoColors.Shade700.composeColor()),
                )

                // Kept to a single unwrapped line with an ellipsis so a long name cannot grow past
                // the fixed row height.
                Text(
                    text = fileItem?.name!!,
                    color = MementoColors.Shade900.composeColor(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }

        Column {
            Row(
                modifier = Modifier.padding(start = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = EvriNorStrings.commonStrings.path + ": ",
                    color = MementoColors.Shade900.composeColor(),
                    fontSize = 12.sp,
                )
                // The target's path is preferred when a target exists; the source path is shown
                // only when there is no target. Either falls back to an empty string if the item
                // is null.
                if (fileProblem.targetFileItem == null) {
                    Text(
                        text = fileProblem.sourceFileItem?.fullPath() ?: "",
                        color = MementoColors.Shade900.composeColor(),
                        fontSize = 12.sp,
                    )
                } else {
                    Text(
                        text = fileProblem.targetFileItem?.fullPath() ?: "",
                        color = MementoColors.Shade900.composeColor(),
                        fontSize = 12.sp,
                    )
                }
            }
        }
        if (showErrorName) {
            // Requires a non-null message whenever showErrorName is true, because the non-null
            // assertion throws otherwise.
            Text(
                text = fileProblem.message!!,
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 8.dp,
                ),
                color = MementoColors.Error700.composeColor(),
                style = EvriNorTextStyles.bodyXXSmall,
            )
        }
    }
}
