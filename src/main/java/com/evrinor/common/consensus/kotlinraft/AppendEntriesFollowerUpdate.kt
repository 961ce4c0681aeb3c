/*
 * Transforms node state to adopt an AppendEntries message's term and leader and record its arrival
 * as the last heartbeat.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.datetime.Instant

internal class AppendEntriesFollowerUpdate(private val message: KRaftMessage.AppendEntries<*>, private val messageReceivedAt: Instant): (KRaftNodeImpl.NodeState)->KRaftNodeImpl.NodeState {
    override fun invoke(it: KRaftNodeImpl.NodeState): KRaftNodeImpl.NodeState {
        // Commit index, role and other fields stay unchanged.
        return it.copy(
            currentTerm = message.term,
            lastHeartBeatInstant = messageReceivedAt,
            currentLeaderId = message.leaderId
        )
    }
}
