/*
 * Stateless singleton with the (Offset) -> Unit callback shape; invoking it has no effect.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.ui.geometry.Offset

internal object CodeEntryScreenLargeOffsetListener : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
    }
}
