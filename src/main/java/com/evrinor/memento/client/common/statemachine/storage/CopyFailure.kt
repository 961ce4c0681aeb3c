/*
 * Serializable FileStorageAction reporting a failed copy's reason and operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class CopyFailure(
    val reason: String,
    val operationId: UInt,
) : FileStorageAction()
