package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * Cancels the periodic device refresh job when the effect leaves the composition.
 */
class CheckerJobDisposableEffect(
    private val checkerJob: Ref.ObjectRef<Job?>
) : DisposableEffectResult {
    /**
     * Reads the ref at dispose time, so a job stored after the effect was created is still
     * cancelled; a null job means nothing to cancel.
     */
    override fun dispose() {
        checkerJob.element?.cancel()
    }

}
