/*
 * Orders storage synced changes by ascending mementoRemoteStorageId via compareValues, where a
 * null sorts first.
 */
package com.evrinor.memento.client.common.statemachine.storage

class StorageSyncedChangeIdComparator : Comparator<StorageSyncedChange> {
    override fun compare(a: StorageSyncedChange, b: StorageSyncedChange): Int {
        return compareValues(a.mementoRemoteStorageId, b.mementoRemoteStorageId)
    }
}
