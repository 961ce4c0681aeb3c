/*
 * Renders a single-line search field whose text is the query held in the file browser's shared
 * search filter state. Each edit is copied back into that state, and the caller is then notified
 * through onValueChange. While the field is focused with a non-empty query, or after any edit that
 * leaves text, showSearchDropDown is called. Pressing the field turns on the search cursor flag in
 * the shared UI state. The field asks for focus when it first enters composition, and it clears
 * its UI flags when it leaves.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.client.compose.util.cursorColor
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

/**
 * Single line search field backed by the shared file browser search state.
 */
@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    isEnabled: Boolean,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    placeholder: String? = "",
    fontSize: TextUnit = MaterialTheme.typography.body2.fontSize,
    onValueChange: () -> Unit,
    showSearchDropDown: () -> Unit,
) {

    // remember without keys keeps the first holder returned by the provider, so later
    // recompositions keep using that same instance.
    val searchFilterStateMutable = FileBrowserLocalProviders.searchFilterStateExtractor()
    val searchFilterState = remember { searchFilterStateMutable }
    val searchUiStateMutable = FileBrowserLocalProviders.searchUiStateExtractor()
    val searchUiState = remember{ searchUiStateMutable }
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }

    // This check runs during composition, so showSearchDropDown fires on every recomposition for
    // as long as the field is focused and the query has at least one character.
    if (interactionSource.collectIsFocusedAsState().value) {
        if (searchFilterState.value.query.length > 0) {
            showSearchDropDown()

        }
    }
    // Once set to true, showSearchFieldCursor stays true here; only the dispose block below sets
    // it back to false.
    if (interactionSource.collectIsPressedAsState().value) {
        searchUiState.value = searchUiState.value.copy(
            showSearchFieldCursor = true
        )
    }

    // Focus the field on the first frame it is visible
    LaunchedEffect(true) {
        focusRequester.requestFocus()
    }

    // The constant key means onDispose runs only when the field leaves composition, not on
    // recomposition.
    DisposableEffect(true) {
        onDispose {
            println("Closing")
            // Setting both rotations to zero and all four flags to false means the next time the
            // field appears, it starts with collapsed dropdown icons and no cursor.
            searchUiState.value = searchUiState.value.copy(
                languageDropDownIconRotationDegrees = 0f,
                searchTypeDropDownIconRotationDegrees = 0f,
                isSearchFieldFocused = false,
                shouldFocusSearchField = false,
                showSearchFieldCursor = false
            )
        }
    }
    // Transparent handle and highlight colours hide selection visuals, and
    // CompositionLocalProvider applies them only to this field.
    val customTextSelectionColors = TextSelectionColors(
        handleColor = Color.Transparent,
        backgroundColor = Color.Transparent
    )
    CompositionLocalProvider(
        LocalTextSelectionColors provides customTextSelectionColors
    ) {
        // The field is controlled: its text always comes from searchFilterState, so an edit shows
        // only after it is written back. The state is updated before onValueChange, so the
        // callback already sees the new query.
        BasicTextField(
            value = searchFilterState.value.query,
            onValueChange = { newQuery ->
                searchFilterState.value = searchFilterState.value.copy(query = newQuery)
                // If not empty, we will show SearchType Dropdown
                if (newQuery.isNotEmpty()) {
                    showSearchDropDown()
                }
                onValueChange()
            },
            modifier = modifier
                .background(MaterialTheme.colors.background, ShapeUtil.roundedCornerShape)
                .fillMaxWidth()
                .fillMaxHeight(0.5f)
                .focusRequester(focusRequester)
                .padding(horizontal = 16.dp)
            ,
            enabled = isEnabled,
            readOnly = false,
            textStyle = LocalTextStyle.current.copy(
                color = MaterialTheme.colors.onSurface,
                fontSize = fontSize
            ),
            singleLine = true,
            interactionSource = interactionSource ,
            cursorBrush = cursorColor(searchUiState.value.showSearchFieldCursor),
            decorationBox = @Composable { innerTextField ->
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    leadingIcon?.invoke()
                    // weight(1f) gives the text area all the width left over after the optional
                    // icons.
                    Box(modifier = Modifier.weight(1f)) {
                        // With the default placeholder of "", an empty Text is still composed;
                        // only an explicit null removes it. It is drawn before innerTextField in
                        // the same Box, so the input sits above it.
                        if (searchFilterState.value.query.isEmpty() && placeholder != null) {
                            Text(
                                text = placeholder,
                                fontSize = fontSize
                            )
                        }
                        innerTextField()
                    }
                    trailingIcon?.invoke()
                }
            }
      )
    }
}
