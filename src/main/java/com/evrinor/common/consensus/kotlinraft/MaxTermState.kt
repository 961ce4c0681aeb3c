/*
 * Moves the node to follower in the highest term seen among the vote responses, keeping all other
 * state fields.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState

private fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.maxTermState(
    responses: Map<KRaftNodeId, KRaftMessageResponse.VoteResponse>,
    state: NodeState
): NodeState {
    // maxOf throws on an empty map, so at least one response is required; terms 3, 5 and 4 give
    // term 5.
    val maxTerm = responses.maxOf { it.value.term }
    return state.copy(
        role = KRaftRole.FOLLOWER,
        currentTerm = maxTerm
    )
}
