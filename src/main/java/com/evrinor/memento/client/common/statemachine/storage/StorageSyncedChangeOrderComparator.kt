/*
 * Orders storage synced changes ascending by mementoRemoteStorageId alone; changes with equal ids
 * compare as equal.
 */
package com.evrinor.memento.client.common.statemachine.storage

class StorageSyncedChangeOrderComparator : Comparator<StorageSyncedChange> {
    override fun compare(a: StorageSyncedChange, b: StorageSyncedChange): Int {
        return compareValues(a.mementoRemoteStorageId, b.mementoRemoteStorageId)
    }
}
