/*
 * Holds node state, log and snapshot in memory: each persist call overwrites the matching field,
 * and each load returns it, or null before any persist has run.
 */
package com.evrinor.common.consensus.kotlinraft

class FakeStableStorage<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot>: KRaftStableStorage<
        LogEntryType,
        SnapshotType
        > {

    // Public and mutable, so callers can seed or inspect stored values without going through
    // persist calls.
    var state: PersistableNodeState? = null
    var log: PersistableLog<LogEntryType>? = null
    var snapshot: Snapshot<SnapshotType>? = null


    override fun persistSnapshot(snapshot: Snapshot<SnapshotType>) {
        this.snapshot = snapshot
    }

    override fun persistState(persistableNodeState: PersistableNodeState) {
        this.state = persistableNodeState
    }

    override fun persistLog(log: PersistableLog<LogEntryType>) {
        this.log = log
    }

    override fun loadSnapshot(): Snapshot<SnapshotType>? {
        return snapshot
    }

    override fun loadState(): PersistableNodeState? {
        return state
    }

    override fun loadLog(): PersistableLog<LogEntryType>? {
        return log
    }
}
