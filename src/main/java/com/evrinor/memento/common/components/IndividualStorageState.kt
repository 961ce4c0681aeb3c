/*
 * Holds a serializable snapshot of one storage: its ids, provider type, free and total space, and
 * an optional last synchronization time.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * The last synchronization time defaults to null, so an instance can be built and serialized
 * without one.
 */
@Serializable
data class IndividualStorageState(
    val storageId: String,
    val storageMementoName: String,
    val supportedStorageProvider: SupportedStorageProviderType,
    val freeSpace: ULong,
    val totalSpace: ULong,
    val lastTimeStorageWasSynchronized: Instant? = null
)
