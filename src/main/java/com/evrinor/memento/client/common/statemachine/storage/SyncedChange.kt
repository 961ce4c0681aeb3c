/*
 * Sealed, serializable contract that every change record implements, exposing its dismissed and
 * user-action-required flags.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
sealed interface SyncedChange {
    val dismissed: Boolean
    val userActionRequired: Boolean
}
