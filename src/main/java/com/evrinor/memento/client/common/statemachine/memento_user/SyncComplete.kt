/*
 * Serializable action reporting a completed sync for one operation id; both part flags default to
 * false.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import kotlinx.serialization.Serializable

@Serializable
data class SyncComplete(
    val operationId: UInt,
    val remoteStorageCredentials: Boolean = false,
    val generalSync: Boolean = false,
) : MementoUserAction()
