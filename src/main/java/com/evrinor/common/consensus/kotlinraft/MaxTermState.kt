package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState

private fun KRaftNodeImpl<out KRaftLogEntry, out KRaftStateMachineSnapshot>.maxTermState(
    responses: Map<KRaftNodeId, KRaftMessageResponse.VoteResponse>,
    state: NodeState
): NodeState {
    // Throws on an empty map, so call only with at least one response.
    val maxTerm = responses.maxOf { it.value.term }
    // Steps down to follower at the highest term any voter reported.
    return state.copy(
        role = KRaftRole.FOLLOWER,
        currentTerm = maxTerm
    )
}
