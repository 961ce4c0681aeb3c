/*
 * Declares a serializable sealed base type for storage actions, extending Action.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.Action
import kotlinx.serialization.Serializable

/**
 * Sealed, so subclasses must share this package and module, letting `when` checks be exhaustive.
 */
@Serializable
sealed class StorageAction : Action()
