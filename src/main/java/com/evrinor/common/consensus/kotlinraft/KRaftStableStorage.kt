/*
 * Persistence contract that stores and reloads the snapshot, the persistable node state and the
 * log separately.
 */
package com.evrinor.common.consensus.kotlinraft

interface KRaftStableStorage<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot> {
    fun persistSnapshot(snapshot: Snapshot<SnapshotType>)

    fun persistState(persistableNodeState: PersistableNodeState)

    fun persistLog(log: PersistableLog<LogEntryType>)


    /**
     * Each loader may return null, so callers must handle having nothing to restore.
     */
    fun loadSnapshot(): Snapshot<SnapshotType>?

    fun loadState(): PersistableNodeState?

    fun loadLog(): PersistableLog<LogEntryType>?
}
