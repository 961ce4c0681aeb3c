/*
 * Turns a won election into leadership only while the term is unchanged; otherwise it keeps the
 * term and drops back to follower. On success the node names itself leader and gives every other
 * member the same next index, one past its last log entry.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState

/**
 * Becomes leader if the term is still the one the election was won in, otherwise reverts to follower.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.becomeLeaderState(
    electionTerm: ULong,
    state: NodeState
): NodeState {
    return if (state.currentTerm == electionTerm) {
        val nodeId = nodeId
        // Example: if the last entry has index 7, every peer starts at 8; with an empty log they
        // all start at 0.
        val nextIndex = state.currentMembership.filter { it != this.nodeId }.associateWith {
            val lastLogOrNull = this.logAndSnapshot.lastEntryOrNull
            if (lastLogOrNull == null) {
                0uL
            } else {
                lastLogOrNull.index + 1u
            }
        }

        state.copy(
            role = KRaftRole.LEADER,
            currentLeaderId = nodeId,
            nextIndex = nextIndex
        )
    } else {
        KRaftNodeImpl.logger.warn("While we were registering the win, a term has changed")
        KRaftNodeImpl.logger.warn("So we need to revert to follower")
        // Only the role changes here, so the current term and leader id stay as they are in the
        // given state.
        state.copy(role = KRaftRole.FOLLOWER)
    }
}
