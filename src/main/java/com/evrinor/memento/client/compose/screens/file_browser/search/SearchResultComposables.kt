/*
 * Draws the parts of the search results list: a header for each storage provider, a card for each
 * found file or folder, and a loading row shown for a provider. None of these composables keeps
 * state. The caller passes in whether a provider's results are expanded (showResults) and handles
 * clicks through the onClick lambdas. The header and the loading row share the same padding,
 * height, icon and bold name styling, so the two line up the same way. The loading row has an
 * animation where the header has its count badge and caret.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.memento.client.common.statemachine.storage.StorageIdTypeAndDisplayName
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.getIconForController
import com.evrinor.memento.client.compose.ui.util.LoadingMementoAnimation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Stateless provider header. The caret only reflects showResults, so the caller must flip that
 * flag in onClick for the section to expand or collapse. The outer SpaceBetween row pushes the
 * caret to the far right. The inner row's weight(1f, false) lets the icon, name and badge shrink
 * when space runs short, so the caret keeps its full 24dp.
 */
@Composable
fun StorageProviderHeader(
    controllerAndDisplayName: StorageIdTypeAndDisplayName,
    numberOfResults: Int,
    showResults: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.padding(vertical = 16.dp)
            .height(24.dp)
            .fillMaxWidth(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(modifier = Modifier.weight(1f, false),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // getIconForController is called twice, once for the painter and once for its
            // description, and both come from the same storage type.
            Image(
                painter = getIconForController(controllerAndDisplayName.storageType).asPainter(),
                contentDescription = getIconForController(controllerAndDisplayName.storageType).description(),
                modifier = Modifier.size(24.dp)
            )
            // The -2dp offset lifts the name slightly, because this row aligns its children to the
            // top rather than the centre. The non-filling weight makes a long name ellipsize
            // before the count badge is squeezed out.
            Text(
                modifier = Modifier.offset(y = -2.dp).weight(1f, false),
                text = controllerAndDisplayName.displayName,
                color = EvriNorColors.Shade800.composeColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The 4dp top padding plus 16dp height fit inside the 24dp row. An 8dp corner radius
            // on a 16dp-high box gives fully rounded pill ends.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .height(16.dp)
                    .background(
                        color = EvriNorColors.Shade500.composeColor(),
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The count is printed exactly as passed, so zero results still shows a "0" badge.
                Text(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    text = numberOfResults.toString(),
                    color = EvriNorColors.Shade800.composeColor(),
                    style = EvriNorTextStyles.bodyXSmall
                )
            }
        }
        // Only the caret image is clickable, not the whole header row.
        Image(
            modifier = Modifier
                .padding(start = 8.dp)
                .size(24.dp)
                .clickable { onClick() },
            painter = if (showResults) {
                MementoDrawables.caretUp.asPainter()
            } else {
                MementoDrawables.caretDown.asPainter()
            },
            contentDescription = if (showResults) {
                MementoDrawables.caretUp.description()
            } else {
                MementoDrawables.caretDown.description()
            }
        )

    }
}

/**
 * Card for a single result. Modifier order matters here. The clickable comes before clip, so the
 * touch area is the unclipped rectangle. The background is drawn after clip, so it gets the
 * rounded shape. The padding comes last, so it only insets the content.
 */
@Composable
fun SingleSearchResult(item: MementoFileItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .clip(ShapeUtil.roundedCornerShape)
            .background(MementoColors.Shade200.composeColor())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column takes 95% of the row width. The chevron column below then fills whatever
        // width remains.
        Column(
            modifier = Modifier.fillMaxWidth(0.95f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When fullPath() returns an empty string, the location's file id is shown after the
            // localized "path" label instead. This means the line is never left with only the
            // label.
            Text(
                text = "${EvriNorStrings.commonStrings.path}: ${item.fullPath().ifEmpty { item.location.provideFileId()}}",
                color = EvriNorColors.Shade900.composeColor(),
                fontSize = 12.sp
            )
            // Items without a lastTouched value skip the date line entirely. When present, only
            // the date part is shown, converted in the device's default time zone. So the same
            // instant can show different dates on devices in different zones.
            if (item.lastTouched != null) {
                Text(
                    text = item.lastTouched!!.toLocalDateTime(
                        TimeZone.currentSystemDefault()
                    ).date.toString(),
                    color = EvriNorColors.Shade900.composeColor(),
                    fontSize = 12.sp
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Files and folders each get their own icon with a 16dp gap after it. Any other
                // MementoFileItem subtype gets no icon, so its name starts at the left edge.
                when (item) {
                    is MementoFile -> {
                        Image(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(
                                    end = 16.dp
                                ),
                            painter = MementoDrawables.fileIcon.asPainter(),
                            contentDescription = MementoDrawables.fileIcon.description()
                        )
                    }

                    is MementoFolder -> {
                        Image(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(
                                    end = 16.dp
                                ),
                            painter = MementoDrawables.folderIcon.asPainter(),
                            contentDescription = MementoDrawables.folderIcon.description()
                        )
                    }

                    else -> {}
                }
                Row(
                    modifier = Modifier
                        .padding(bottom = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The name is capped at 80% of the inner row's width and kept to one line,
                    // ending in an ellipsis if it is too long.
                    Text(
                        modifier = Modifier.fillMaxWidth(0.8f),
                        text = item.name,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The chevron is scaled to fill the height of its narrow column and tinted with
            // Primary900, whatever colour the drawable itself has.
            Image(
                modifier = Modifier.fillMaxSize(),
                painter = MementoDrawables.chevronRight.asPainter(),
                contentDescription = MementoDrawables.chevronRight.description(),
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(MementoColors.Primary900.composeColor())
            )
        }
    }
    // The spacer sits outside the clickable row. It separates consecutive cards by 8dp without
    // adding to the touch area.
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Placeholder row shown for a provider. It copies the header's 16dp vertical padding and 24dp
 * height, so it occupies the same height as the header.
 */
@Composable
fun WaitingForSearchResults(controllerAndDisplayName: StorageIdTypeAndDisplayName) {
    Row(
        modifier = Modifier.padding(vertical = 16.dp)
            .height(24.dp)
            .fillMaxWidth(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(
            painter = getIconForController(controllerAndDisplayName.storageType).asPainter(),
            contentDescription = getIconForController(controllerAndDisplayName.storageType).description(),
            modifier = Modifier.size(24.dp)
        )
        // Instead of a weight, the name's width is bounded between 1dp and 300dp. This keeps the
        // loading animation directly after the name rather than pushed to the row's far end.
        Text(
            modifier = Modifier
                .widthIn(1.dp, 300.dp)
                .offset(y = -2.dp),
            text = controllerAndDisplayName.displayName,
            color = EvriNorColors.Shade800.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The animation is placed as the last child of the row, 8dp after the name, in the
        // position the header gives to its count badge.
        LoadingMementoAnimation()
    }
}
