/*
 * Renders a Text whose string comes from calling the text lambda during composition, and hands
 * each layout result to onTextLayout.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextLayoutResult

/**
 * Button label whose text is read when it is drawn.
 */
@Composable
fun CommonTextLabel(text: () -> String, onTextLayout: (TextLayoutResult) -> Unit) {
    Text(text(), onTextLayout = onTextLayout)
}
