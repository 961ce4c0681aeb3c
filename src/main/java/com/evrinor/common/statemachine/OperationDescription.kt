/*
 * Describes an operation for display: its start time, texts, icons, progress and its cancel and
 * pause controls. Only the start time, type description, type icon, description and notification
 * text lack defaults. The controls default to not cancellable, not pausable and no-op calls.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.ui.EvriNorDrawable
import kotlinx.datetime.Instant

interface OperationDescription {
    /**
     * Time when operation was started
     */
    val timeStarted: Instant

    fun grayBoxContent(): String? = null
    fun underProgressContent(): String? = null

    //Operation description
    fun operationTypeDescription(): String
    fun operationTypeIcon(): EvriNorDrawable
    fun currentProgress(): Int? = null
    fun description(): String
    fun notificationContent(): String
    fun descriptionIcon(): EvriNorDrawable? = null
    fun showToUser(): Boolean = true

    //Controls
    fun isCancellable(): Boolean = false
    fun cancel() {

    }

    fun isPaused(): Boolean = false
    fun isPausable(): Boolean = false
    fun pause() {

    }
}
