/*
 * Transforms node state to take an AppendEntries message's term and leader and stamp its arrival
 * as the last heartbeat.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.datetime.Instant

internal class AppendEntriesResponseFirstUpdate(private val message: KRaftMessage.AppendEntries<*>, private val messageReceivedAt: Instant): (KRaftNodeImpl.NodeState)->KRaftNodeImpl.NodeState {
    override fun invoke(it: KRaftNodeImpl.NodeState): KRaftNodeImpl.NodeState {
        // Unnamed fields, such as commit index, carry over unchanged.
        return it.copy(
            currentTerm = message.term,
            currentLeaderId = message.leaderId,
            lastHeartBeatInstant = messageReceivedAt
        )
    }
}
