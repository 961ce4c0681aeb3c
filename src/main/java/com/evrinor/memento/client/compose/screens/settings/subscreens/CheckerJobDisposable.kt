/*
 * A Compose effect cleanup that cancels the job held in the shared Ref at disposal time.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

private class CheckerJobDisposable(private val checkerJob: Ref.ObjectRef<Job?>) : DisposableEffectResult {
    override fun dispose() {
        // The Ref is read only now, so a job stored after setup is still cancelled, and a null
        // element is skipped.
        checkerJob.element?.cancel()
    }
}
