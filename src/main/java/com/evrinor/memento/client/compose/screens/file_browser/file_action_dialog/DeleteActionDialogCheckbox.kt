/*
 * Wraps a Material checkbox for the delete dialog that shows the permanentlyDelete state and, on
 * click, flips it and updates actionText through DeleteActionDialogPermanentToggle. Content must
 * run inside the RowScope given at construction, because its baseline alignment lines the box up
 * with the row's text.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

internal class DeleteActionDialogCheckbox(
    private val permanentlyDelete: MutableState<Boolean>,
    private val actionText: MutableState<String>,
    private val rowScope: RowScope
) {
    @Composable
    fun Content() {
        val checked = permanentlyDelete.readPermanentlyDelete()
        // Keyed on both state holders, so a new toggle is built only when one of them is replaced.
        val onCheckedChange = remember(permanentlyDelete, actionText) {
            DeleteActionDialogPermanentToggle(permanentlyDelete, actionText)
        }
        val checkboxModifier = with(rowScope) {
            Modifier
                .scale(0.8f)
                .alignByBaseline()
        }
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = checkboxModifier.padding(end = 4.dp),
        )
    }

}
