/*
 * Draws one trailing cell of a file-browser row, showing either the item's last-touched date or a
 * file's formatted size, depending on the current sort order. LastTouched reads the shared
 * file-browser UI state to decide whether the item is selected, which picks the cell background.
 * It turns the horizontal scroll offset into dp so the cell can be offset against the scroll. A
 * non-null blocked transfer id switches the text to a different colour shade.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.util.getFormattedFileSize
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Cell width used to place the cell at the right end of the column: its start padding is
 * columnWidth minus this value.
 */
val lastTouchedWidth = 136.dp

@Composable
fun LastTouched(
    fileItem: MementoFileItem,
    columnWidth: Dp,
    horizontalScrollState: ScrollState,
    blockedTransferId: UInt?,
    sortBy: SortBy,
) {
    val localDensity = LocalDensity.current
    // The scroll value is in pixels, so it is converted to dp before being added to Dp padding;
    // for example, 300 px at density 2 gives 150 dp.
    val scrollValue = localDensity.run {
        horizontalScrollState.value.toDp()
    }
    val fileBrowserUiState = rememberProvidedState {
        FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
    // A null selection collection counts as not selected, because of the comparison with true.
    val isSelected = fileBrowserUiState.value.filesAndFoldersSelectedForAction?.contains(fileItem) == true

    // Sorting by name and sorting by modification date produce the same text; only sorting by size
    // shows a different value.
    val displayedValue: String = when(sortBy) {
        SortBy.BY_NAME -> {
            if (fileItem.lastTouched != null) {
                // Only the date part is kept, after conversion to the device's current default
                // time zone; a null lastTouched yields an empty string.
                fileItem.lastTouched?.toLocalDateTime(TimeZone.currentSystemDefault())?.date.toString()
            } else {
                ""
            }
        }
        SortBy.BY_MODIFICATION_DATE -> {
            if (fileItem.lastTouched != null) {
                fileItem.lastTouched?.toLocalDateTime(TimeZone.currentSystemDefault())?.date.toString()
            } else {
                ""
            }
        }
        SortBy.SIZE -> {
            when(fileItem) {
                is MementoFile -> {
                    // Only files carry a size, so a folder shows a blank cell when sorting by
                    // size.
                    getFormattedFileSize(fileItem.size)
                }
                is MementoFolder -> {
                    ""
                }
            }

        }
    }
    // Start padding is columnWidth - 136dp + scroll; with a 400 dp column and a 150 dp scroll, the
    // cell starts 414 dp in.
    Row(
        modifier = Modifier
            // Shift by the horizontal scroll offset so the column stays in place
            .padding(
                start = columnWidth - lastTouchedWidth + scrollValue
            )
            .height(40.dp)
            .padding(
                vertical = 2.dp
            )
            .width(columnWidth)
            .background(
                if (isSelected) {
                    // Selected items get the shaded highlight; all others use the theme surface
                    // colour.
                    MementoColors.Shade300.composeColor()
                } else {
                    MaterialTheme.colors.surface
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .width(IntrinsicSize.Max)
                .padding(
                    start = 8.dp,
                    bottom = 2.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {
            // The text is held to one unwrapped line and truncated with an ellipsis when it is too
            // long for the cell.
            Text(
                text = displayedValue,
                modifier = Modifier.align(Alignment.CenterVertically),
                color = if (blockedTransferId != null) {
                    // Used only while blockedTransferId is non-null; otherwise the text uses
                    // Shade600.
                    EvriNorColors.Shade500.composeColor()
                } else {
                    EvriNorColors.Shade600.composeColor()
                },
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap =  false,
                maxLines = 1,
            )

        }
    }

}
