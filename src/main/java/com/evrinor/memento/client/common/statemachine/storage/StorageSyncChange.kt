package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import kotlinx.serialization.Serializable

/**
 * It is up to the dispatching code to determine what has changed.
 */
@Serializable
data class StorageSyncChange(val providersRequringTokens: Map<String, RemoteStorageProviderRecord>, val updatedProviders: Map<String, RemoteStorageProviderRecord>, val removedProviders: Map<String, RemoteStorageProviderRecord>): ManageStorageAction()
