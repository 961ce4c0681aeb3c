/*
 * Serializable action reporting a failed move, with its reason and operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class MoveFailure(val reason: String, val operationId: UInt) : FileStorageAction()
