/*
 * Contract for the replicated state: apply log entries, and save or restore snapshots.
 */
package com.evrinor.common.consensus.kotlinraft

interface KRaftStateMachine<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot> {
    fun processUpdate(update: LogEntryType)
    fun saveToSnapshot(): SnapshotType
    fun loadFromSnapshot(snapshot: SnapshotType)
}
