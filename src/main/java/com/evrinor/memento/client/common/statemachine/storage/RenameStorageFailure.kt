/*
 * Serializable storage action recording a failed rename for one operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class RenameStorageFailure (
    val storageKey: String,
    val operationId: UInt
): ManageStorageAction()
