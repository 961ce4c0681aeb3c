/*
 * Renders a "drives" filter button for the file browser search that opens a dropdown of storages,
 * each with a checkbox, icon and name. FilterByStorage reads the shared search-filter state from
 * FileBrowserLocalProviders and keeps its own expanded flag. Each StorageWithCheckbox row gets its
 * checked value from that shared state and reports toggles through a callback. The callback adds
 * the storage id to, or removes it from, selectedStorages by replacing the whole filter state with
 * a copy. A dot on the button appears whenever at least one storage is selected.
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.getIconForController
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

/**
 * Shows the toggle button and, while expanded, the storage dropdown; selection changes are written
 * into the shared search filter state rather than held locally.
 */
@Composable
@Suppress("LongMethod")
fun FilterByStorage(storages: List<IndividualStorageState>) {

    // Plain remember, not rememberSaveable, so the menu starts closed again after the composable
    // leaves composition or the activity is recreated.
    var isExpanded by remember {
        mutableStateOf(false)
    }
    // Takes the filter state holder from the file browser's local providers; remembering it keeps
    // the same holder across recompositions, so the assignments below go through it.
    val searchFilterStateMutable = FileBrowserLocalProviders.searchFilterStateExtractor()
    var searchFilterState by remember { searchFilterStateMutable }
    
    Column {
        Button(
            onClick = {
                isExpanded = !isExpanded
            },
            modifier = Modifier
                .padding(end = 16.dp)
                .height(24.dp),
            colors = ButtonDefaults.buttonColors(
                MementoColors.Primary100.composeColor()
            ),
            contentPadding = PaddingValues(),
        ) {

            // The dot is derived only from the shared state, so it also reflects selections made
            // anywhere else that write the same state.
            if (searchFilterState.selectedStorages.isNotEmpty()) {
                Canvas(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(8.dp)
                ) {
                    // The canvas DrawScope is passed to FilterByStorageDot, which draws inside the
                    // 8dp area.
                    FilterByStorageDot(this)
                }

            }
            Text(
                text = MementoStrings.mementoSearchStrings.drives,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .offset(y = -1.dp),
                color = MementoColors.Primary900.composeColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp,

                )
            // The painter and the description below both follow isExpanded, so the content
            // description always names the chevron actually shown.
            val painter = if (isExpanded) {
                MementoDrawables.chevronUp.asPainter()
            } else {
                MementoDrawables.chevronDown.asPainter()
            }
            val description = if (isExpanded) {
                MementoDrawables.chevronUp.description()
            } else {
                MementoDrawables.chevronDown.description()
            }
            Image(
                painter = painter,
                contentDescription = description,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .offset(y = 1.dp),
                colorFilter = ColorFilter.tint(MementoColors.Primary900.composeColor())
            )
        }
        // The menu is composed only while expanded; dismissing it sets the flag to false, which
        // removes this column as well.
        if (isExpanded) {
            // Shifts the menu anchor 8dp below the button.
            Column(modifier = Modifier.offset(y = 8.dp)) {
                DropdownMenu(
                    expanded = isExpanded,
                    onDismissRequest = { isExpanded = false }) {
                    // One row per storage, in list order; an empty list gives an empty menu.
                    storages.forEach {
                        StorageWithCheckbox(
                            searchFilterState.selectedStorages.contains(it.storageId),
                            it
                        ) { storageId, isSelected ->
                            val selectedStorages = searchFilterState.selectedStorages
                            // Builds a new state with copy instead of mutating it; for example,
                            // with selectedStorages holding "a", checking "b" gives "a" and "b",
                            // and then unchecking "a" leaves only "b".
                            searchFilterState = searchFilterState.copy(
                                selectedStorages = if (isSelected) {
                                    selectedStorages + storageId
                                } else {
                                    selectedStorages - storageId
                                }
                            )
                        }
                    }

                }
            }
        }
    }
}


/**
 * Draws one storage row and reports the storage id with the requested selection either when the
 * checkbox is ticked or when the row itself is clicked.
 */
@Composable
@Suppress("LongMethod")
fun StorageWithCheckbox(
    preselected: Boolean,
    storageState: IndividualStorageState,
    onPress: (storageId: String, isSelected: Boolean) -> Unit
) {
    // This local flag records the last value reported; a row click toggles from the preselected
    // state shown by the checkbox, so a preselected row reports isSelected = false.
    val isSelected = rememberSaveable { mutableStateOf(false) }
    // Clicking anywhere in the row, including the icon and the name, inverts the current
    // preselected value, the same as ticking the box.
    val modifier = Modifier.clickable {
        isSelected.value = !preselected
        onPress(storageState.storageId, isSelected.value)
    }

    Row(
        modifier = modifier
            .padding(top = 16.dp, bottom = 16.dp)
            .height(24.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The checked value comes only from preselected, so the box changes only after the parent
        // updates its state and recomposes this row.
        Checkbox(
            preselected,
            onCheckedChange = {
                isSelected.value = it
                onPress(storageState.storageId, it)
            },
            modifier = Modifier.scale(0.80f)
        )
        // The icon and its description are both looked up from the storage's provider.
        Image(
            painter = getIconForController(storageState.supportedStorageProvider).asPainter(),
            contentDescription = getIconForController(storageState.supportedStorageProvider).description(),
            modifier = Modifier.size(20.dp)
        )
        // A long storage name is kept to a single line and ends in an ellipsis.
        Text(
            storageState.storageMementoName,
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp),
            color = EvriNorColors.Shade800.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
