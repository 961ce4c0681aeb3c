/*
 * Declares a serializable Action subtype whose only data is a free-text reason string.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class StateMachineRestored(val reason: String) : Action()
