/*
 * Sends one heartbeat to a single follower and bumps a shared counter when sendHeartBeat reports
 * success.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.atomicfu.AtomicRef

private suspend fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.heartbeatSender(heartbeatId: UInt, followerId: KRaftNodeId, currentTerm: ULong, reachedNodes: AtomicRef<UInt>) {
    KRaftNodeImpl.logger.debug(this.tabLogUsingId() + "Starting sender for ${followerId.id}")
    val success = sendHeartBeat(heartbeatId, followerId, currentTerm)
    // A failed send leaves the counter unchanged, so it counts only followers that were reached.
    if (success) {
        reachedNodes.value = reachedNodes.value + 1u
    }
}
