/*
 * Immutable flag values that default to off; derive changed sets with `copy`.
 */
package com.evrinor.memento.client.common.experimental

data class MementoExperimentalFeaturesState(
    val showTopMiddleActionButtons: Boolean = false
)
