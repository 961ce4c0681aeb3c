/*
 * Hides the app-too-old alert: invoking this handler sends a HideAppTooOldAlertDialog action to
 * the supplied action processor.
 */
package com.evrinor.memento.client.compose

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAppTooOldAlertDialog

internal class HideAppTooOldAlertClickHandler(
    private val processAction: (Action) -> Unit,
): () -> Unit {
    override fun invoke() {
        processAction(HideAppTooOldAlertDialog())
    }
}
