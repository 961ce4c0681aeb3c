/*
 * Shows the file category filter as a toggle button with a dropdown. Whether the dropdown is open
 * is local to this composable, while the selection lives in the shared search filter state read
 * through searchFilterStateExtractor. Both the row click and the checkbox change go through toggle
 * helper objects that update that shared state. Every FileCategory constant gets one row, in
 * declaration order.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.statemachine.storage.FileCategory
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

/**
 * Category filter of the search card, built like FilterByStorage: a button with a dot while any
 * category is selected, and a dropdown with one checkbox per category. Only the shared filter
 * state changes; the next search carries the selection.
 */
@Composable
fun FilterByFileCategory() {
    // Local and remembered, so the dropdown starts closed again whenever this filter re-enters
    // composition.
    var isExpanded by remember { mutableStateOf(false) }
    val searchFilterState = FileBrowserLocalProviders.searchFilterStateExtractor()

    Column {
        // The same button opens and closes the dropdown. contentPadding is emptied, so the dot,
        // label and chevron share the 24.dp height with no extra inset.
        Button(
            onClick = { isExpanded = !isExpanded },
            modifier = Modifier
                .padding(end = 16.dp)
                .height(24.dp),
            colors = ButtonDefaults.buttonColors(MementoColors.Primary100.composeColor()),
            contentPadding = PaddingValues(),
        ) {
            // The dot appears only while at least one category is selected; an empty selection
            // shows no dot.
            if (searchFilterState.value.selectedFileCategories.isNotEmpty()) {
                // An 8.dp canvas; FilterByFileCategoryDot draws into its DrawScope.
                Canvas(modifier = Modifier.padding(start = 8.dp).size(8.dp)) {
                    FilterByFileCategoryDot(this)
                }
            }
            Text(
                text = MementoStrings.mementoSearchStrings.fileCategory,
                modifier = Modifier.padding(horizontal = 8.dp).offset(y = -1.dp),
                color = MementoColors.Primary900.composeColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp,
            )
            // Up chevron while the dropdown is open, down chevron while it is closed.
            val chevron = if (isExpanded) MementoDrawables.chevronUp else MementoDrawables.chevronDown
            Image(
                painter = chevron.asPainter(),
                contentDescription = chevron.description(),
                modifier = Modifier.align(Alignment.CenterVertically).offset(y = 1.dp),
                colorFilter = ColorFilter.tint(MementoColors.Primary900.composeColor())
            )
        }
        // The menu is composed only while open, and DropdownMenu is also given expanded, so both
        // conditions agree.
        if (isExpanded) {
            // Shifts the dropdown's anchor 8.dp below the button.
            Column(modifier = Modifier.offset(y = 8.dp)) {
                // A dismiss request, such as a tap outside, sets isExpanded to false. That removes
                // the menu and turns the button's chevron back down.
                DropdownMenu(expanded = isExpanded, onDismissRequest = { isExpanded = false }) {
                    // entries lists every constant in declaration order, so a newly added category
                    // appears here with no other change.
                    FileCategory.entries.forEach { fileCategory ->
                        Row(
                            modifier = Modifier
                                .clickable(onClick = FilterByFileCategoryToggle(fileCategory, searchFilterState))
                                .padding(vertical = 8.dp)
                                .height(24.dp)
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // checked is read from the shared selection set, so a toggle made
                            // through the row or through the box redraws every checkbox from the
                            // same source.
                            Checkbox(
                                checked = searchFilterState.value.selectedFileCategories.contains(fileCategory),
                                onCheckedChange = FilterByFileCategoryToggleChanged(fileCategory, searchFilterState),
                                modifier = Modifier.scale(0.80f)
                            )
                            Text(
                                fileCategory.description(),
                                modifier = Modifier.padding(end = 8.dp),
                                color = EvriNorColors.Shade800.composeColor(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}
