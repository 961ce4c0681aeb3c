/*
 * Orders synced changes by mementoRemoteStorageId; each argument must be a StorageSyncedChange, or
 * the cast throws ClassCastException.
 */
package com.evrinor.memento.client.common.statemachine.storage

class SyncedChangeIdComparator : Comparator<SyncedChange> {
    override fun compare(a: SyncedChange, b: SyncedChange): Int {
        return compareValues((a as StorageSyncedChange).mementoRemoteStorageId, (b as StorageSyncedChange).mementoRemoteStorageId)
    }
}
