/*
 * Draws the welcome screen at a layout chosen for the available size, and overlays the syncing
 * screen while the storage state holds any undismissed synced change; because the state is read
 * during composition, the overlay appears or disappears as storage changes.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.settings.settingsScreenStateMutable
import com.evrinor.memento.client.compose.screens.sync.MementoSyncingScreen

internal class MementoWelcomeScreenContent(private val storageState: State<UserFileStorageState>) {
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        val changeList = storageState.value.syncedChangesToReview
        // The welcome layout is emitted first, so the syncing screen, emitted after it in the same
        // box, draws above it.
        smallOrLarge(
            small = { MementoWelcomeScreenSmall() },
            large = { MementoWelcomeScreenLarge() },
        )
        // The syncing screen is shown on top while any synced change still awaits review
        val anyChangeToReview = changeList.any { !it.dismissed }
        if (anyChangeToReview) {
            MementoSyncingScreen(storageState, settingsScreenStateMutable = settingsScreenStateMutable)
        }
    }
}
