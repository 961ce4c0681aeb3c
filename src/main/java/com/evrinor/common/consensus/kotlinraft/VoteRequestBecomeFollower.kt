package com.evrinor.common.consensus.kotlinraft

/**
 * When a vote is requested from us while we are a candidate,
 * we give up our role and become a follower
 */
internal object VoteRequestBecomeFollower: (KRaftNodeImpl.NodeState)->KRaftNodeImpl.NodeState {
    /**
     * Changes only the role; term, leader and timestamps stay, so the caller must update those
     * separately.
     */
    override fun invoke(it: KRaftNodeImpl.NodeState): KRaftNodeImpl.NodeState {
        return it.copy(role = KRaftRole.FOLLOWER)
    }
}
