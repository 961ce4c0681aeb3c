/*
 * Declares a sealed, serializable subtype of StorageAction for file storage actions.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
public sealed class FileStorageAction : StorageAction()
