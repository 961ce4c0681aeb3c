/*
 * A composable sort picker in which a fixed-width button opens a dropdown with one item for each
 * SortBy entry. Tapping an item stores it, passes it to the sortBy callback and closes the menu.
 * The open flag and the chosen sort are remembered state local to this composable, so the caller
 * learns of a choice only through the callback.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.ui.MementoColors

@Composable
fun SortByDropDown(sortBy: (SortBy) -> Unit) {
    // Set by the button, cleared on dismiss or selection; the menu is composed only while it is
    // true.
    var isExpanded by remember { mutableStateOf(false) }
    // Starts at BY_NAME and is replaced by each tapped entry; remember keeps it across
    // recompositions.
    val selectedSort = remember { mutableStateOf(SortBy.BY_NAME) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Clicking flips isExpanded, so a second click closes an open menu; the button has no
        // content.
        Button(
            onClick = {
                isExpanded = !isExpanded
            },
            modifier = Modifier
                .width(80.dp)
                .defaultMinSize(
                    minWidth = 1.dp,
                    minHeight = 1.dp,
                ),
            colors =
                ButtonDefaults.buttonColors(
                    backgroundColor = MementoColors.Primary100.composeColor(),
                ),
            contentPadding = PaddingValues(),
        ) {
        }


        if (isExpanded) {
            // Shifts the menu's anchor 20dp left and 8dp down from where the Column would place
            // it.
            Column(
                modifier = Modifier.offset(x = (- 20).dp, y = 8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                DropdownMenu(
                    expanded = isExpanded, onDismissRequest = { isExpanded = false }
                ) {
                    // Items follow SortBy declaration order; each click stores the sort, calls
                    // back, then closes the menu.
                    SortBy.entries.forEach { sort ->
                        TextButton(
                            onClick = {
                                selectedSort.value = sort
                                sortBy(sort)
                                isExpanded = false
                            }, modifier = Modifier.fillMaxWidth()
                        ) {
                            // SortByItemLabel(sort) returns a function that is invoked on the
                            // TextButton content's receiver to draw the label.
                            SortByItemLabel(sort)(this)
                        }
                    }
                }
            }
        }
    }
}
