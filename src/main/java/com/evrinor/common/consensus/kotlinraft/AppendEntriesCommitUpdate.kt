/*
 * Transforms node state to adopt an AppendEntries message's term and leader, marking its arrival
 * time as the last heartbeat.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.datetime.Instant

internal class AppendEntriesCommitUpdate(private val message: KRaftMessage.AppendEntries<*>, private val finalCommitIndex: ULong, private val messageReceivedAt: Instant): (KRaftNodeImpl.NodeState)->KRaftNodeImpl.NodeState {
    override fun invoke(it: KRaftNodeImpl.NodeState): KRaftNodeImpl.NodeState {
        // The commit index comes from the caller, not the message.
        return it.copy(
            currentTerm = message.term,
            commitIndex = finalCommitIndex,
            lastHeartBeatInstant = messageReceivedAt,
            currentLeaderId = message.leaderId
        )
    }
}
