/*
 * Builds the one message the leader sends a given follower in a replication or heartbeat round.
 * The follower's next index is placed against the snapshot and log. That position chooses between
 * sending the whole snapshot and sending append entries, which carry the preceding index and term
 * for the follower's consistency check. Each instance is fixed to one follower, term, round id and
 * commit index. Building the message does not send it.
 */
package com.evrinor.common.consensus.kotlinraft

/**
 * Prepares either an append entries request or an install snapshot request for a follower,
 * depending on where the follower's next index lies relative to the log and snapshot.
 */
internal class PrepareAppendOrSnapshotRequest<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>>(
    private val node: KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>,
    private val followerId: KRaftNodeId,
    private val appendOrHeartbeatId: UInt,
    private val currentTerm: ULong,
    private val currentCommittedIndex: ULong
) {

    /**
     * Log and snapshot are read through node.logAndSnapshot; term and commit index in the message
     * are the values fixed at construction, not read from the node now.
     */
    suspend operator fun invoke(logWithSnapshot: KRaftLogWithSnapshot<LogEntryType, SnapshotType>) : KRaftMessage {

        // A follower with no recorded next index starts at 0, which falls back to the snapshot or
        // the earliest entries.
        val nextEntryToSendLogIndex = node.currentState.nextIndex[followerId] ?: 0UL

        // Extra trace only when debugMessages is on; appendOrHeartbeatId ties the line to one
        // round.
        if (KRaftNodeImpl.debugMessages) {
            KRaftNodeImpl.logger.info("[$appendOrHeartbeatId]NEXTTSND ${followerId.id}:${nextEntryToSendLogIndex}")
        }
        // Used only by the debug line below.
        val currentSnapshotInformation = node.logAndSnapshot.snapshotRef.value?.snapshotInformation


        KRaftNodeImpl.logger.debug("${node.tabLogUsingId()}Preparing message. Next to ${followerId.id} is $nextEntryToSendLogIndex, last in snapshot ${currentSnapshotInformation?.lastIncludedIndex} lastInLog ${node.logAndSnapshot.lastIndexOrZero}")

        // With a next index of 0 this subtracts from 0UL and wraps to ULong.MAX_VALUE, so the
        // lookup finds no entry.
        val previousEntry = node.logAndSnapshot.getEntryWithLogIndexOrNull(nextEntryToSendLogIndex - 1UL)
        // If this is null, previousEntry alone decides both previous index and term.
        val snapshot = node.logAndSnapshot.snapshotRef.value
        // When the preceding entry was compacted into the snapshot, the snapshot's last included
        // index and term act as the consistency check point; with neither, both fall back to zero.
        val previousIndex = if (previousEntry == null && snapshot != null) {
            // Example: the snapshot ends at index 10 in term 2, and entry 10 is no longer in the
            // log. A next index of 11 finds no entry 10, so prevLogIndex is 10 and prevLogTerm is
            // 2, both taken from the snapshot.
            snapshot.snapshotInformation.lastIncludedIndex
        } else {
            // When the entry exists, its own index is used; with neither entry nor snapshot, the
            // empty log gives 0.
            previousEntry.indexOrZero() }
        val previousTerm = if (previousEntry == null && snapshot != null) {
            snapshot.snapshotInformation.lastIncludedTerm
        } else {
            previousEntry.termOrZero()
        }

        // The branch chosen here decides the message type: positions at or before the snapshot's
        // end get the whole snapshot, later ones get append entries.
        val indexContextualPosition = node.logAndSnapshot.getIndexContextualPosition(nextEntryToSendLogIndex)

        // The when is used as a value, so the compiler requires a branch for every position; a new
        // position value must get one here.
        val request = when (indexContextualPosition) {
            KRaftIndexContextualPosition.IN_SNAPSHOT -> {
                KRaftNodeImpl.logger.debug("${node.tabLogUsingId()} Sending snapshot to ${followerId.id}")
                // The !! requires getIndexContextualPosition to report IN_SNAPSHOT only when a
                // snapshot exists; otherwise this throws NullPointerException. A snapshot message
                // carries no term or leader id.
                KRaftMessage.InstallSnapshot(
                    consensusName = node.consensusName,
                    snapshot = node.logAndSnapshot.snapshotOrNull!!
                )
            }
            // The entry at the follower's next index is the snapshot's last included one and is
            // covered by the snapshot, so the whole snapshot is sent here too.
            KRaftIndexContextualPosition.LAST_INDEX_IN_SNAPSHOT -> {
                KRaftNodeImpl.logger.debug("${node.tabLogUsingId()} Sending snapshot to ${followerId.id}")
                KRaftMessage.InstallSnapshot(
                    consensusName = node.consensusName,
                    snapshot = node.logAndSnapshot.snapshotOrNull!!
                )
            }
            // Example: next index 5 and last index 8 send entries 5 to 8 in one message, with
            // prevLogIndex 4.
            KRaftIndexContextualPosition.IN_LOG -> {
                val lastEntryLogIndex = node.logAndSnapshot.lastIndexOrZero
                // Sends every entry from the follower's next index through the last one in the
                // log, so a lagging follower catches up in one message.
                val toSend =
                    node.logAndSnapshot.getSlice(nextEntryToSendLogIndex, lastEntryLogIndex)
                // Writes the whole log at debug level for every IN_LOG message.
                KRaftNodeImpl.logger.debug("Log-${node.nodeId.id} ${node.logAndSnapshot.debugLogToString()}")
                KRaftNodeImpl.logger.debug(
                    "${node.tabLogUsingId()} entries to send to ${followerId.id}: ${nextEntryToSendLogIndex} Last available entry: ${lastEntryLogIndex}. " +
                            "Size: ${toSend.size}"
                )
                KRaftMessage.AppendEntries(
                    consensusName = node.consensusName,
                    term = currentTerm,
                    leaderId = node.nodeId,
                    prevLogIndex = previousIndex,
                    prevLogTerm = previousTerm,
                    entries = toSend,
                    leadersCommitIndex = currentCommittedIndex
                )
            }
            // Next index equals the last index, so the last entry alone is sent, and prevLogIndex
            // is the entry just before it.
            KRaftIndexContextualPosition.LAST_INDEX -> {
                // The !! requires a last entry whenever the position is LAST_INDEX.
                KRaftMessage.AppendEntries(
                    consensusName = node.consensusName,
                    term = currentTerm,
                    leaderId = node.nodeId,
                    prevLogIndex = previousIndex,
                    prevLogTerm = previousTerm,
                    entries = listOf(node.logAndSnapshot.lastEntryOrNull!!),
                    leadersCommitIndex = currentCommittedIndex
                )
            }
            // The follower already has everything, so an empty entry list serves as a heartbeat
            // that still carries the commit index.
            KRaftIndexContextualPosition.AFTER_LAST_INDEX -> {
                // Example: last index 8 and next index 9 give an empty list with prevLogIndex 8.
                KRaftMessage.AppendEntries(
                    consensusName = node.consensusName,
                    term = currentTerm,
                    leaderId = node.nodeId,
                    prevLogIndex = previousIndex,
                    prevLogTerm = previousTerm,
                    entries = emptyList<LogEntry<LogEntryType>>(),
                    leadersCommitIndex = currentCommittedIndex
                )
            }
        }


        return request
    }
}
