/*
 * Key handler that calls sync when Enter goes down and returns true to mark the event consumed;
 * every other key and event type returns false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SyncScreenLargeEnterKeyFilter(
    private val sync: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.key == Key.Enter) {
            // Only KeyDown triggers sync, so one Enter press calls it once and not again on
            // release.
            if (event.type == KeyEventType.KeyDown) {
                sync()
                true
            } else {
                false
            }
        } else {
            false
        }
    }
}
