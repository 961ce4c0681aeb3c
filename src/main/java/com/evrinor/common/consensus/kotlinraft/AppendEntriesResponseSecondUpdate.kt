/*
 * Adopts an AppendEntries message's term and leader into node state, stamping its arrival as the
 * heartbeat.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.datetime.Instant

internal class AppendEntriesResponseSecondUpdate(private val message: KRaftMessage.AppendEntries<*>, private val messageReceivedAt: Instant): (KRaftNodeImpl.NodeState)->KRaftNodeImpl.NodeState {
    override fun invoke(it: KRaftNodeImpl.NodeState): KRaftNodeImpl.NodeState {
        // Yields the same state as AppendEntriesResponseFirstUpdate given the same message and
        // time.
        return it.copy(
            currentTerm = message.term,
            currentLeaderId = message.leaderId,
            lastHeartBeatInstant = messageReceivedAt
        )
    }
}
