/*
 * Draws the search field's decoration as a full-width row. Optional leading and trailing icons sit
 * around a middle box that holds the editable text and, while the shared query is empty, a faded
 * placeholder. The inner text field arrives as the argument and is always called, so the editable
 * text is always drawn.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

private class SearchTextFieldDecoration(
    private val modifier: Modifier,
    private val leadingIcon: (@Composable () -> Unit)?,
    private val placeholder: String,
    private val fontSize: TextUnit,
    private val trailingIcon: (@Composable () -> Unit)?,
    private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>
) : @Composable (@Composable (() -> Unit)) -> Unit {
    @Composable
    override fun invoke(innerTextField: @Composable (() -> Unit)) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            leadingIcon?.invoke()
            // weight(1f) gives this box all the width the icons leave, keeping them at the row
            // ends; TopStart stacks the placeholder and text in the same corner.
            Box(modifier = Modifier.weight(1f).padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) {

                // Checks the shared filter state rather than the field's own text, so the
                // placeholder stays until a query is stored there.
                if (searchFilterState.value.query.isEmpty()) {
                    // Emitted before innerTextField, so the typed text draws over it; 0.4 alpha on
                    // onSurface dims it to a hint.
                    Text(
                        text = placeholder,
                        maxLines = 1,
                        style = LocalTextStyle.current.copy(
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.4f),
                            fontSize = fontSize
                        )
                    )
                }
                innerTextField()
            }
            trailingIcon?.invoke()
        }
    }
}
