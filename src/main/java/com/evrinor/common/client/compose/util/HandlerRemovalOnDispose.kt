/*
 * Serves as a DisposableEffect body that, on disposal, removes this handler id's entries from the
 * shared position and modifier maps, so no stale entries remain under that id.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class HandlerRemovalOnDispose(private val handlerId: String) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        return object : DisposableEffectResult {
            override fun dispose() {
                interactionHandlerPositionMap.remove(handlerId)
                interactionModifiersMap.remove(handlerId)
            }
        }
    }
}
