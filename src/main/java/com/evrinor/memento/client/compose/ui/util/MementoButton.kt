/*
 * Wraps the material Button and overrides only its background colour; click, modifier, padding and
 * content pass straight through, and the other button colours keep their material defaults.
 */
package com.evrinor.memento.client.compose.ui.util

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evrinor.common.client.compose.EvriNorColors

/**
 * A material Button in the light primary colour the memento screens give their buttons.
 */
@Composable
fun MementoButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // contentPadding defaults to the material padding, so callers change it only when they pass
    // their own.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(backgroundColor = EvriNorColors.Primary100.composeColor()),
        contentPadding = contentPadding,
        content = content
    )
}
