/*
 * Serializable failure action holding a reason text and an operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class AddingRemoteStorageFailed(val reason: String, val operationId: UInt): AddStorageAction()
