/*
 * Serializable FileStorageAction carrying an operation id and name, compared by value.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class RenameFailure(val operationId: UInt, val name: String): FileStorageAction()
