/*
 * Shows the synced change list inside a padded full-size card, turning vertical drag gestures into
 * scrolling of its lazy list and forwarding back presses through the action callback from
 * communicator(). The list rows are built by mementoSyncingScreenSmallChangeListLazyColumnItems,
 * which receives the changes, the dismiss flag, the action callback and a lambda that switches the
 * shared settings state to the SELECTION screen.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen

import kotlinx.coroutines.launch

@Composable
fun MementoSyncingScreenSmall(
    changeList: List<SyncedChange>,
    showDismiss: Boolean,
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>
)
: Unit {
    val processAction = communicator()
    // The state holder passed on first composition is kept for the lifetime of this screen
    var settingsScreenState by remember { settingsScreenStateMutable }
    val coroutineScope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()


    // Drag deltas are negated so the content follows the finger: a drag of +30 px downward calls
    // scrollBy(-30). scrollBy suspends, so each delta is applied in its own coroutine launched
    // from the remembered scope.
    val verticalDraggableState = rememberDraggableState { verticalDelta ->
        coroutineScope.launch {
            lazyListState.scrollBy(-verticalDelta)
        }
    }
    BackHandler {
        // Back is not handled on this screen itself; it is sent as a BackPressed action.
        processAction(BackPressed)
    }
    Card(
        Modifier.fillMaxSize()
            .padding(16.dp)
    ) {
        LazyColumn(
            Modifier.padding(16.dp)
                .draggable(verticalDraggableState, orientation = Orientation.Vertical),
            lazyListState
        ) {
            mementoSyncingScreenSmallChangeListLazyColumnItems(
                changeList,
                showDismiss,
                {
                    // Writes through the delegated MutableState, so the caller holding that state
                    // sees the change; copy keeps every other field of the settings state.
                    settingsScreenState = settingsScreenState.copy(currentScreen = SubSettingsScreen.SELECTION)
                },
                processAction
            )
        }
    }
}
