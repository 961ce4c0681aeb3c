/*
 * Declares the contract for a consensus node generic over log entries, snapshots and the state
 * machine they drive. Peers feed it messages and get responses, clients append entries, and the
 * node persists snapshots and state. Lifecycle and membership changes are suspending, and state
 * machine reads go through a guarded query.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

interface KRaftNode<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> {
    suspend fun receiveMessage(
        from: KRaftNodeId,
        message: KRaftMessage
    ): KRaftMessageResponse

    suspend fun appendToConsensusLog(update: LogEntryType?): AppendToConsensusLogResult

    suspend fun persistSnapshotAndStateToStorage()

    /**
     * Returns a coroutine Job that callers can join or cancel.
     */
    suspend fun start(): Job

    fun nodeStatus(): NodeStatus

    suspend fun stop()

    suspend fun addServerToConsensus(newServer: KRaftNodeId)

    suspend fun removeServerFromConsensus(serverToRemove: KRaftNodeId)

    /**
     * The block receives the state machine, and its result arrives through the returned Deferred.
     */
    suspend fun <ReturnType> queryStateMachineIfSafe(safeToQueryBlock: suspend (stateMachine: StateMachineType) -> ReturnType): Deferred<ReturnType>

}
