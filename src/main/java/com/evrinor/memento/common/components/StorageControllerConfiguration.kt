/*
 * Pairs a remote storage provider with its controller's identifier.
 */
package com.evrinor.memento.common.components

public data class StorageControllerConfiguration(
    val remoteStorageProvider: RemoteStorageProvider,
    val storageControllerId: String
)
