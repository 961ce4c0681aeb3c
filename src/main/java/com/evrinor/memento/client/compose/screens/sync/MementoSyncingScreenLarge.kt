/*
 * Lays out the wide sync review screen as a width-limited LazyColumn: a title item, then the
 * change-list items shared with the small layout, which use processAction from communicator() for
 * their dismiss button.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.common.localization.MementoStrings

@Composable
fun MementoSyncingScreenLarge(
    changeList: List<SyncedChange>,
    showDismiss: Boolean
) {
    val processAction = communicator()
    // Same width limits as the settings sub-screens beside which it is shown.
    LazyColumn(
        Modifier
            .padding(start = 24.dp, top = 24.dp, end = 24.dp)
            .widthIn(min = 100.dp, max = 816.dp)
    ) {
        // A plain title, unlike the small layout's clickable row, so this layout has no back tap
        // of its own.
        item {
            Text(
                MementoStrings.mementoSyncChangesStrings.title,
                color = EvriNorColors.Primary800.composeColor(),
                style = EvriNorTextStyles.h4
            )
        }
        // showDismiss is passed on unchanged.
        mementoSyncingScreenChangeListItems(changeList, showDismiss, processAction)
    }
}
