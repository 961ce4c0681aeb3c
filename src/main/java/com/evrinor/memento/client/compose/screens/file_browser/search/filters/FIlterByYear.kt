/*
 * Shows a year-range filter for the file browser search: a compact toggle button opens a dropdown
 * with "from" and "to" year fields and Clear and Apply actions. Both bounds live in a shared
 * filter state from FileBrowserLocalProviders.searchFilterStateExtractor(), and the fields rewrite
 * it on every keystroke. The Clear handler sends a search request through process, and Apply hands
 * the same pieces to FilterByYearApplyClicked. isExpanded sets the chevron direction and decides
 * whether the dropdown is composed at all. YearField draws one underlined input and leaves parsing
 * and the placeholder choice to its caller.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.memento.client.common.statemachine.storage.MementoSearchFilters
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedFilterSearchResults
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

/**
 * The toggle button shows a dot whenever either bound is set. The dropdown edits yearRange in
 * place, and the input is parsed with toIntOrNull, so text that is not a whole number clears that
 * bound to null.
 */
@Composable
fun FilterByYear() {
    // This local state only controls visibility. It is kept across recompositions but is not
    // shared with other filters.
    val isExpanded = remember { mutableStateOf(false) }

    val process = communicator()

    val searchFilterStateMutable = FileBrowserLocalProviders.searchFilterStateExtractor()
    // remember without keys keeps the state object obtained on first composition, and the delegate
    // reads and writes that object's value. Writes inside the click lambdas are therefore visible
    // to the next read in the same lambda.
    var searchFilterState by remember { searchFilterStateMutable }


    // Remembered so that the LaunchedEffect and the first YearField's modifier refer to the same
    // requester on every recomposition.
    val focusRequester = remember {
        FocusRequester()
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The fixed 24dp height and zero content padding keep the button compact. Each click only
        // flips isExpanded and sends no search.
        Button(
            modifier = Modifier
                .defaultMinSize(1.dp, 1.dp)
                .height(24.dp)
                .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
            contentPadding = PaddingValues(0.dp, 0.dp),
            onClick = {
                isExpanded.value = !isExpanded.value
            },
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MementoColors.Primary100.composeColor(),
            )
        ) {

            // Marker shown while a year range is set
            if (searchFilterState.yearRange.first != null || searchFilterState.yearRange.second != null) {
                // The radius is half the 8dp canvas width, centred, so the circle fills the
                // square: 8dp wide gives a 4dp radius at (4dp, 4dp).
                Canvas(modifier = Modifier.padding(start = 8.dp).size(8.dp)) {
                    drawCircle(MementoColors.Primary900.composeColor(), size.width / 2, Offset(size.width / 2, size.height / 2))
                }
            }
            Text(
                text = MementoStrings.mementoFileBrowserScreenStrings.lastTouched,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                fontWeight = FontWeight.SemiBold,
                color = MementoColors.Primary900.composeColor(),
                modifier = Modifier.padding(horizontal = 8.dp).offset(y = -1.dp)
            )

            // Button content is a RowScope, which makes align(CenterVertically) available. Painter
            // and description switch together so the accessibility text matches the arrow shown.
            Image(
                modifier = Modifier.align(Alignment.CenterVertically).offset(y = 1.dp),
                painter = if (isExpanded.value) {
                    MementoDrawables.chevronUp.asPainter()
                } else {
                    MementoDrawables.chevronDown.asPainter()
                },
                contentDescription = if (isExpanded.value) {
                    MementoDrawables.chevronUp.description()
                } else {
                    MementoDrawables.chevronDown.description()
                },
                colorFilter = ColorFilter.tint(color = MementoColors.Primary900.composeColor()),
            )

        }
        // The DropdownMenu is only composed while expanded. Closing it through dismiss, Clear or Apply
        // removes it together with its LaunchedEffect.
        if (isExpanded.value) {

            //          offset moves this hell
            Column(
                modifier = Modifier.offset(y = 8.dp),
                horizontalAlignment = Alignment.Start,
            ) {

                // expanded is always true while this is composed, so dismissing only sets
                // isExpanded to false and lets the surrounding if remove the menu.
                DropdownMenu(
                    expanded = isExpanded.value,
                    onDismissRequest = {
                        isExpanded.value = false
                    },
                    modifier = Modifier.width(200.dp).padding(horizontal = 16.dp)
                ) {

                    // Focus the first year field whenever the menu opens
                    LaunchedEffect(isExpanded.value) {
                        // The key is true every time the effect is composed. It runs again on each
                        // opening only because the menu re-enters composition.
                        focusRequester.requestFocus()
                    }


                    // The text is rebuilt from the parsed Int, not from the raw input. Typing
                    // "0123" stores 123 and shows "123", while "20a", "-" or a number beyond Int
                    // range stores null, which empties the field and brings back the placeholder.
                    YearField(
                        modifier = Modifier.focusRequester(focusRequester),
                        showPlaceholder = searchFilterState.yearRange.first == null,
                        placeholderText = MementoStrings.mementoSearchStrings.yearsFrom,
                        text = if (searchFilterState.yearRange.first != null) {
                            searchFilterState.yearRange.first.toString()
                        } else {
                            ""
                        },
                        onValueChange = {
                            searchFilterState = searchFilterState.copy(
                                yearRange = searchFilterState.yearRange.copy(first = it.toIntOrNull())
                            )
                        },

                        )
                    // This field mirrors the first one for the upper bound. No check keeps it at
                    // or above the lower bound.
                    YearField(
                        showPlaceholder = searchFilterState.yearRange.second == null,
                        placeholderText = MementoStrings.mementoSearchStrings.yearsTo,
                        text = if (searchFilterState.yearRange.second != null) {
                            searchFilterState.yearRange.second.toString()
                        } else {
                            ""
                        },
                        onValueChange = {
                            searchFilterState = searchFilterState.copy(
                                yearRange = searchFilterState.yearRange.copy(second = it.toIntOrNull())
                            )
                        }
                    )

                    Row(
                        horizontalArrangement = Arrangement.End,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The state is reset before the request is built, so the request reads the
                        // just-written value and carries Pair(null, null). The menu is closed in
                        // the same click.
                        TextButton(
                            onClick = {
                                searchFilterState = searchFilterState.copy(yearRange = Pair(null, null))
                                isExpanded.value = false
                                process(UserRequestedFilterSearchResults(MementoSearchFilters(yearRange = searchFilterState.yearRange)))
                            },
                            content = {
                                Text("Clear")
                            }
                        )
                        // FilterByYearApplyClicked is evaluated during composition and its result
                        // becomes the click handler. It receives the MutableState object itself,
                        // not the delegated snapshot.
                        TextButton(
                            onClick = FilterByYearApplyClicked(process, isExpanded, searchFilterStateMutable),
                            content = {
                                Text("Apply")
                            }
                        )
                    }
                }

            }
        }
    }
}



/**
 * Renders one input row: a calendar icon, a single-line BasicTextField and a divider underneath.
 * The caller supplies the text, decides when the placeholder shows and handles every change.
 */
@Composable
fun YearField(
    modifier: Modifier = Modifier,
    showPlaceholder: Boolean,
    placeholderText: String,
    text: String,
    onValueChange: (String) -> Unit
) {
    // This is a separate remembered handle on the shared filter state, used only by the
    // Shift+Backspace handler below.
    val searchFilterStateMutable = FileBrowserLocalProviders.searchFilterStateExtractor()
    var searchFilterState by remember { searchFilterStateMutable }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {


        val rowModifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,

            ) {
            Image(
                modifier = Modifier.padding(start = 8.dp, top = 8.dp).size(18.dp),
                painter = MementoDrawables.calendar.asPainter(),
                contentDescription = MementoDrawables.calendar.description(),
                colorFilter = ColorFilter.tint(EvriNorColors.Shade700.composeColor())
            )
            // The caller's modifier is applied to the text field only, not to the outer Column, so
            // a focusRequester passed in targets the editable field.
            BasicTextField(
                value = text,
                onValueChange = onValueChange,
                modifier = modifier.padding(start = 8.dp, top = 8.dp).onShiftAndBackspacePressed {
                    // This edits the shared search query, not the year. dropLast(1) removes its
                    // last character, and an empty query stays empty.
                    searchFilterState = searchFilterState.copy(query = searchFilterState.query.dropLast(1))
                }.fillMaxWidth(1.0f),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(modifier = Modifier.height(24.dp), contentAlignment = Alignment.TopStart) {
                        // The placeholder depends on the caller's flag, not on whether text is
                        // empty. It is drawn in the same box beneath the inner field.
                        if (showPlaceholder) {
                            Text(
                                modifier = Modifier.offset(y = -4.dp),
                                text = placeholderText,
                                style = LocalTextStyle.current.copy(
                                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.4f)
                                ),
                                maxLines = 1
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }

        // Padding comes before height, so the 8dp above and below lie outside the 2dp shaded band
        // drawn by background.
        Divider(
            modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth().height(2.dp)
                .background(MementoColors.Shade700.composeColor()),
        )

    }

}
