/*
 * A serializable Action whose only data is a free-form reason string.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.Action
import kotlinx.serialization.Serializable

@Serializable
data class StorageSyncRequested(val reason: String) : Action()
