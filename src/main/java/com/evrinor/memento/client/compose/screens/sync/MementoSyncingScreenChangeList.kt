/*
 * Builds the lazy list items of the sync review screen. The small variant puts a title row first,
 * which works as a back button when no dismiss button is shown, and then adds the shared items.
 * The large screen adds the same shared items after its own title. Only the dismiss button sends
 * anything: UserReviewedSync through processAction.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.compose.drawables.IdentityDrawables
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.common.statemachine.storage.UserReviewedSync
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Small layout: a title row, which leads back (onBackClick) when the screen sits in the settings
 * (no dismiss button), then the change list.
 */
internal fun LazyListScope.mementoSyncingScreenSmallChangeListLazyColumnItems(
    changeList: List<SyncedChange>,
    showDismiss: Boolean,
    onBackClick: () -> Unit,
    processAction: (Action) -> Unit
) {
    item {
        // Taps are ignored while showDismiss is true, the same condition that hides the back
        // arrow.
        Row(
            modifier = Modifier.clickable(enabled = !showDismiss, onClick = onBackClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without the dismiss button, the arrow marks the row as the way back.
            if (!showDismiss) {
                Image(
                    painter = IdentityDrawables.arrowLeftLarge.asPainter(),
                    contentDescription = IdentityDrawables.arrowLeftLarge.description(),
                    modifier = Modifier.padding(end = 16.dp).sizeIn(maxHeight = 24.dp),
                    colorFilter = ColorFilter.tint(EvriNorColors.Shade600.composeColor())
                )
            }
            Text(
                MementoStrings.mementoSyncChangesStrings.title,
                color = EvriNorColors.Primary800.composeColor(),
                style = EvriNorTextStyles.h4
            )
        }
    }
    // The rest matches the large layout item for item.
    mementoSyncingScreenChangeListItems(changeList, showDismiss, processAction)
}

/**
 * The explanation, the changes to review (or the all-synced note when there are none) and, when
 * showDismiss, the button that sends UserReviewedSync.
 */
internal fun LazyListScope.mementoSyncingScreenChangeListItems(
    changeList: List<SyncedChange>,
    showDismiss: Boolean,
    processAction: (Action) -> Unit
) {
    // The explanation and the list heading come first whether or not there are changes.
    item {
        Text(
            MementoStrings.mementoSyncChangesStrings.explanation,
            modifier = Modifier.padding(top = 16.dp),
            color = EvriNorColors.Shade900.composeColor()
        )
    }
    item {
        Text(
            MementoStrings.mementoSyncChangesStrings.listTitle,
            modifier = Modifier.padding(top = 32.dp, bottom = 16.dp),
            color = EvriNorColors.Shade600.composeColor(),
            style = EvriNorTextStyles.h5
        )
    }
    // An empty list still adds one item, so the section never ends at its heading.
    if (changeList.isEmpty()) {
        item { AllSynced() }
    } else {
        // For example, three changes give items with indices 0, 1 and 2, each passed the size 3.
        items(changeList.size) { index ->
            SyncChangedItem(changeList[index], index, changeList.size)
        }
    }
    if (showDismiss) {
        item {
            SyncDismiss { processAction(UserReviewedSync) }
        }
    }
}
