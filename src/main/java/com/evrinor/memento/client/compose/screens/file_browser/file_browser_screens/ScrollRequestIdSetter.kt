/*
 * Writes each scroll request id it receives into a mutable state, so that state always holds the
 * latest id.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

private class ScrollRequestIdSetter(
    private val lastScrollRequestId: MutableState<ULong>
) : Lambda<Unit>(1), Function1<ULong, Unit> {
    override operator fun invoke(it: ULong) {
        lastScrollRequestId.value = it
    }
}
