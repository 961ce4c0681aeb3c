/*
 * Sealed, serializable base for all actions that add storage.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
sealed class AddStorageAction: StorageAction()
