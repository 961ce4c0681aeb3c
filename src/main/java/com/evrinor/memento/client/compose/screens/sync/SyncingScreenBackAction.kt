/*
 * Chooses what back does from the storage state read at the moment of the press, and sends that
 * action through processAction.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.runtime.State
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.statemachine.storage.UserReviewedSync

/**
 * Back on the syncing screen dismisses the changes still waiting for review, like the Dismiss
 * button; once all are dismissed it goes back.
 */
internal fun syncingScreenBackAction(storageState: State<UserFileStorageState>, processAction: (Action) -> Unit) {
    // An empty review list has no undismissed change, so back then sends BackPressed straight
    // away.
    if (storageState.value.syncedChangesToReview.any { !it.dismissed }) {
        processAction(UserReviewedSync)
    } else {
        processAction(BackPressed)
    }
}
