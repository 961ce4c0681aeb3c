/*
 * Handles the Raft messages a node receives (append-entries, vote requests and snapshot installs)
 * as extension functions on KRaftNodeImpl. Each entry point dispatches on the node's current role.
 * The candidate and leader handlers step down and hand the message to the follower handler when it
 * carries a newer term. Follower append handling runs inside logAndSnapshot.exclusive: it matches
 * prevLogIndex against the snapshot and log, rewrites or extends the log, stores it, advances the
 * commit index and then applies newly committed entries through processCommittedEntries, which
 * takes stateMachineUpdateMutex. Snapshot install takes appendMutex and then
 * stateMachineUpdateMutex, so it does not interleave with applying committed entries.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.Companion.logger
import kotlinx.atomicfu.update
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.withLock

/**
 * Rejects stale leaders before any role logic runs, then routes by role; all later handlers may
 * assume message.term is at least our current term.
 */
internal suspend fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleAppendEntriesMessage(from: KRaftNodeId, message: KRaftMessage.AppendEntries<LogEntryType>):
        KRaftMessageResponse.AppendEntriesResponse {

    // Example: our term is 5 and the message carries term 3, so the reply is a failure carrying 5,
    // which tells the sender it is out of date.
    if (currentState.currentTerm > message.term) {
        return KRaftMessageResponse.AppendEntriesResponse(currentState.currentTerm, false, AppendEntriesError.TermTooOld(currentStateAtomic.value.currentTerm))
    }

    // Only the candidate and leader handlers can change role; each path still ends in a
    // follower-style reply or a rejection.
    val response = when(currentStateAtomic.value.role) {
        KRaftRole.FOLLOWER -> handleAppendEntriesMessageAsFollower(from, message)
        KRaftRole.CANDIDATE -> handleAppendEntriesMessageAsCandidate(from, message)
        KRaftRole.LEADER -> handleAppendEntriesMessageAsLeader(from, message)
    }

    return response
}

internal fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.validateAppendRequest(
    message: KRaftMessage.AppendEntries<LogEntryType>
) {
    // Checks only messages that reach back below lastAppliedIndex, where entries were already
    // applied to the state machine and must not change.
    if (message.prevLogIndex < currentState.lastAppliedIndex) {
        var valid = true
        // Each incoming entry below the applied index is compared with equals against the entry we
        // hold at that index; every mismatch is logged before the single throw, so the log shows
        // all of them.
        message.entries.filter { it.index <  currentState.lastAppliedIndex }.forEach {
            val counterpart = logAndSnapshot.getEntryWithLogIndexOrNull(it.index)
            if (it != counterpart) {
                logger.debug("${tabLogUsingId()} Found committed log mismatch! Our log $counterpart, incoming $it")
                valid = false
            }
        }
        if (!valid) {
            throw RuntimeException("Committed log mismatch!")
        }
    }
}

internal suspend fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleAppendEntriesMessageAsFollower(from: KRaftNodeId, message: KRaftMessage.AppendEntries<LogEntryType>):
        KRaftMessageResponse.AppendEntriesResponse {

    // The whole follower path runs inside the log's exclusive section, so reading the log,
    // rewriting it, storing it and applying commits happen as one step against other log users.
    return logAndSnapshot.exclusive {
        logger.debug("${nodeId.id}-PRE: ${logAndSnapshot.debugLogToString()}")
        // The receipt time is taken once and passed to every state update below, so all of them
        // record the same instant.
        val messageReceivedAt = clock.now()
        val entryWithIndex = it.getEntryWithLogIndexOrNull(message.prevLogIndex)

        // The log matching check fails when we hold an entry at prevLogIndex whose term differs.
        // The reply then asks the leader to back off to the entry just before the first one we
        // hold in that term, clamped at zero because the index is unsigned.
        if (entryWithIndex != null && message.prevLogTerm != entryWithIndex.term) {
            logger.debug("${tabLogUsingId()}Term conflict $entryWithIndex incoming $message")
            // Worked example: we hold indices 4..9 with 6..9 in term 3, and the leader sends
            // prevLogIndex 8 with prevLogTerm 4. Entry 8 has term 3, the first term-3 entry is 6,
            // and the hint becomes 5.
            var firstEntryBeforeThisTerm = it.log.first { entry -> entry.term == entryWithIndex.term }.index
            if (firstEntryBeforeThisTerm != 0uL) {
                firstEntryBeforeThisTerm -= 1u
            }
            // Node state is updated from the message and its receipt time even though this append
            // is rejected.
            updateNodeState(AppendEntriesFollowerUpdate(message, messageReceivedAt))

            return@exclusive KRaftMessageResponse.AppendEntriesResponse(
                currentState.currentTerm,
                false,
                AppendEntriesError.MissingEntries(firstEntryBeforeThisTerm)
            )
        }

        // The position of prevLogIndex relative to the snapshot and the log decides whether
        // entries can be attached and how.
        val indexContextualPosition = it.getIndexContextualPosition(message.prevLogIndex)
        val response = when(indexContextualPosition) {
            KRaftIndexContextualPosition.IN_SNAPSHOT -> {
                // prevLogIndex lies strictly inside the snapshot, so the append is refused and the
                // reply carries the snapshot's last index for the leader to continue from.
                updateNodeState(AppendEntriesFollowerUpdate(message, messageReceivedAt))
                KRaftMessageResponse.AppendEntriesResponse(
                    currentState.currentTerm,
                    false,
                    AppendEntriesError.IndexAlreadyInSnapshot(it.snapshotLastIndex)
                )
            }
            KRaftIndexContextualPosition.LAST_INDEX_IN_SNAPSHOT -> {
                // prevLogIndex is exactly the snapshot's last index, so the incoming entries
                // replace whatever log we hold in full.
                if (!it.isEmpty()) {
                    it.deleteAllEntries()
                }
                it.addToLog(message.entries)
                storeLog()
                KRaftMessageResponse.AppendEntriesResponse(
                    currentState.currentTerm,
                    true
                    )
            }
            KRaftIndexContextualPosition.IN_LOG -> {
                logger.warn("${tabLogUsingId()} Rewriting log R:${from.id}->${nodeId.id}: $message")
                // The log is cut from the first incoming entry that conflicts with ours, so
                // conflicting suffix entries cannot survive next to the leader's entries, while
                // matching entries already held are kept.
                val firstNewPosition = message.entries.indexOfFirst { entry ->
                    it.getEntryWithLogIndexOrNull(entry.index)?.term != entry.term
                }
                // -1 means every incoming entry is already held with the same term, or there are
                // none. Example: we hold 1..10 and receive 5..8 with matching terms, so the log
                // stays 1..10. If entry 7 differs, the log is cut from 7 and 7..8 are appended,
                // leaving 1..8.
                if (firstNewPosition != -1) {
                    val firstNewEntry = message.entries[firstNewPosition]
                    // The first differing entry may lie past our last index, in which case there
                    // is nothing to delete and the tail is simply appended.
                    if (it.getEntryWithLogIndexOrNull(firstNewEntry.index) != null) {
                        it.deleteAllEntriesStartingFromIndexToEnd(firstNewEntry.index)
                    }
                    it.addToLog(message.entries.subList(firstNewPosition, message.entries.size))
                }
                storeLog()
                KRaftMessageResponse.AppendEntriesResponse(
                    currentState.currentTerm,
                    true
                )
            }
            KRaftIndexContextualPosition.LAST_INDEX -> {
                // prevLogIndex is our last entry, so the incoming entries extend the log directly.
                it.addToLog(message.entries)
                storeLog()
                KRaftMessageResponse.AppendEntriesResponse(
                    currentState.currentTerm,
                    true
                )
            }
            KRaftIndexContextualPosition.AFTER_LAST_INDEX -> {
                // There is a gap after our log; the reply gives our last index (zero when empty)
                // for the leader to back up to.
                updateNodeState(AppendEntriesFollowerUpdate(message, messageReceivedAt))
                KRaftMessageResponse.AppendEntriesResponse(
                    currentState.currentTerm,
                    false,
                    AppendEntriesError.MissingEntries(it.lastIndexOrZero)
                )
            }
        }

        if (!response.success) {
            response
        } else {
            // The commit index only moves forward and is capped by the log's last index after this
            // append. Example: the leader commits 12, we end at 10 and had committed 7, so the
            // result is 10; a leader commit of 6 keeps 7.
            val finalCommitIndex = if (message.leadersCommitIndex > currentState.commitIndex) {
                minOf(message.leadersCommitIndex, it.lastIndexOrZero)
            } else {
                currentState.commitIndex
            }
            updateNodeState(AppendEntriesCommitUpdate(message, finalCommitIndex, messageReceivedAt))

            logger.debug("${tabLogUsingId()} Process committed entries from ${currentState.lastAppliedIndex} to ${finalCommitIndex}")
            // processCommittedEntries throws unless logAndSnapshot.logAccessMutex is locked, so
            // this call relies on being made inside this exclusive section.
            processCommittedEntries(currentState.lastAppliedIndex, finalCommitIndex)
            // Pending queries are executed only after the state machine has applied entries up to
            // the new commit index.
            this.executePendingQueries()
            logger.debug("${nodeId.id}-POST: ${logAndSnapshot.debugLogToString()}")
            response
        }
    }
}

internal suspend fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
processCommittedEntries(lastAppliedLogIndex: ULong, committedLogIndex: ULong) {
    // An applied index ahead of the commit index is logged and ignored rather than applied
    // backwards.
    if (lastAppliedLogIndex > committedLogIndex) {
        logger.warn("lastAppliedLogIndex > committedLogIndex: ${lastAppliedLogIndex} > ${committedLogIndex}")
        return
    }
    // stateMachineUpdateMutex is held for the whole apply, so a snapshot install, which takes the
    // same mutex, cannot replace the state machine halfway through.
    stateMachineUpdateMutex.lock()
    // Precondition: callers must already hold the log access mutex; the log read below depends on
    // it.
    if (!logAndSnapshot.logAccessMutex.isLocked) {
        throw RuntimeException("Log access mutex must be locked before processing commited entries")
    }
    // Nothing is newly committed, so the mutex is released and the state is left unchanged.
    if (lastAppliedLogIndex == committedLogIndex) {
        stateMachineUpdateMutex.unlock()
        return
    }
    // The range starts one past the last applied index. Example: applied 4, committed 7, so the
    // range begins at 5.
    val toProcessSubList =
        logAndSnapshot.getSubList(lastAppliedLogIndex + 1u, committedLogIndex)
    logger.debug("${tabLogUsingId()} ${toProcessSubList.joinToString { "${it.entry}" }}")

    logger.debug("${tabLogUsingId()} toProcessSize ${toProcessSubList.size}")
    toProcessSubList.forEach {

        // Entries with a null payload are skipped, but they still count toward the applied index
        // set afterwards.
        if (it.entry != null) {
            stateMachine.processUpdate(it.entry)
        }
    }

    // The applied index is set to the committed index rather than counted per entry, so it moves
    // even when entries were skipped.
    updateNodeState { it.copy(lastAppliedIndex = committedLogIndex) }
    stateMachineUpdateMutex.unlock()
}

internal suspend fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleAppendEntriesMessageAsCandidate(from: KRaftNodeId, message: KRaftMessage.AppendEntries<LogEntryType>):
        KRaftMessageResponse.AppendEntriesResponse {

    // An append in a term at least our own means a leader exists for that term, so the candidate
    // becomes a follower of the message's leader.
    if (message.term >= currentState.currentTerm) {
        updateNodeState { it.copy(role = KRaftRole.FOLLOWER, currentLeaderId = message.leaderId) }

        // The atomic update cancels the running election job and clears it in one step, so a later
        // update sees null and does not cancel it again.
        candidateJob.update {
            it?.cancel("Somebody else was elected as leader")
            null
        }

        return handleAppendEntriesMessageAsFollower(from, message)
    }
    // This branch is reached only if the term fell below ours after the dispatcher checked it.
    return KRaftMessageResponse.AppendEntriesResponse(currentState.currentTerm, false, AppendEntriesError.TermTooOld(currentStateAtomic.value.currentTerm))
}

internal suspend fun <
        LogEntryType: KRaftLogEntry,
        SnapshotType: KRaftStateMachineSnapshot,
        StateMachineType: KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleAppendEntriesMessageAsLeader(from: KRaftNodeId, message: KRaftMessage.AppendEntries<LogEntryType>): KRaftMessageResponse.AppendEntriesResponse {
    // The sender must be the leader the message names, or the message is refused with an
    // exception.
    if (from != message.leaderId) {
        throw RuntimeException("Message claims leader is ${message.leaderId} and we received it from $from")
    }
    // A higher term means another node won a later election, so we step down and process the
    // entries as a follower.
    if (message.term > currentState.currentTerm) {
        //It's ok, somebody else won the election
        demoteToFollower(message.leaderId)
        return handleAppendEntriesMessageAsFollower(from, message)
    } else if (message.term == currentState.currentTerm) {
        //Someone else is leader in the same term that we won?!?!? That should be impossible.
        throw RuntimeException("${nodeId.id} Someone else is claiming to be a leader in term that we won")
    } else if (message.term < currentState.currentTerm) {
        return KRaftMessageResponse.AppendEntriesResponse(currentState.currentTerm, false, AppendEntriesError.TermTooOld(currentStateAtomic.value.currentTerm))
    }
    // The three comparisons above cover every ordering of the terms, so this line is not reached.
    throw RuntimeException("Should be impossible.")
}

/*
    Vote request handlers
 */

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleVoteRequest(from: KRaftNodeId, request: KRaftMessage.VoteRequest): KRaftMessageResponse.VoteResponse {
    // A vote request must come from the candidate it names; a mismatch throws instead of producing
    // a reply.
    if (from != request.candidateId) {
        throw RuntimeException("From $from and candidate id mismatch ${request.candidateId}")
    }
    // Each role applies its own rules; the candidate and leader paths may change role before
    // reusing the follower rules.
    val response = when (currentState.role) {
        KRaftRole.FOLLOWER -> handleVoteRequestAsFollower(from, request)
        KRaftRole.CANDIDATE -> handleVoteRequestAsCandidate(from, request)
        KRaftRole.LEADER -> handleVoteRequestAsLeader(from, request)
    }

    return response
}

internal fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleVoteRequestAsFollower(from: KRaftNodeId, request: KRaftMessage.VoteRequest): KRaftMessageResponse.VoteResponse {
    // Our last index and term, zero when the log is empty, are the baseline the candidate's log is
    // compared with.
    val lastLogIndex = logAndSnapshot.lastIndexOrZero
    val lastLogTerm = logAndSnapshot.lastTermOrZero

    val requesterIsAtLeastUpToDate = this.requesterLogIsAtLeastUpToDate(
        lastLogIndex,
        lastLogTerm,
        request.lastLogIndex,
        request.lastLogTerm
    )

    val response = when {
        /*
        Reply false if term < currentTerm (§5.1)
         */
        request.term < currentState.currentTerm -> {
            KRaftMessageResponse.VoteResponse(
                currentState.currentTerm,
                false,
                VoteRequestError.TermTooOld(currentState.currentTerm)
            )
        }

        // A newer term from an up-to-date candidate: we adopt the term, record the vote, and
        // refresh lastHeartBeatInstant as if contacted, all in one state update.
        request.term > currentState.currentTerm && requesterIsAtLeastUpToDate -> {
            updateNodeState {
                it.copy(currentTerm = request.term, votedFor = request.candidateId, lastHeartBeatInstant = clock.now())
            }
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, true)
        }
        // A newer term from a candidate whose log is behind: we still adopt the term but clear the
        // vote, and reply with our last index.
        request.term > currentState.currentTerm && !requesterIsAtLeastUpToDate -> {
            updateNodeState { it.copy(currentTerm = request.term, votedFor = null) }
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.CandidateMissingEntries(
                lastLogIndex
            ))
        }
        /*
        If votedFor is null or candidateId, and candidate’s log is at
        least as up-to-date as receiver’s log, grant vote (§5.2, §5.4)
         */
        currentState.votedFor != null && (currentState.votedFor != request.candidateId) -> {
            // Same term, and this term's vote already went to another candidate, so it is refused.
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.AlreadyVoted)
        }

        /*
        Reply false if candidate's log is behind receiver's log
         */
        !requesterIsAtLeastUpToDate -> {
            // Same term and not yet voted for anyone else, but the candidate's log is behind ours,
            // so the vote is refused.
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false,
                VoteRequestError.CandidateMissingEntries(
                    lastLogIndex
                ))
        }

        else -> {
            // Same term, with no vote cast or a vote for this same candidate, and the log is up to
            // date, so a repeated request from that candidate is granted again.
            updateNodeState { it.copy(votedFor = request.candidateId, lastHeartBeatInstant = clock.now()) }
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, true)
        }
    }
    return response
}

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleVoteRequestAsCandidate(from: KRaftNodeId, request: KRaftMessage.VoteRequest): KRaftMessageResponse.VoteResponse {

    val response = when {
        // This pre-check compares only the last index; the follower handler then applies the full
        // term-and-index check and the vote rules.
        request.term > currentState.currentTerm && request.lastLogIndex >= logAndSnapshot.lastIndexOrZero -> {
            // Step down to follower before voting
            updateNodeState { it.copy(role = KRaftRole.FOLLOWER) }
            handleVoteRequestAsFollower(from, request)
        }
        request.term < currentState.currentTerm -> {
            KRaftMessageResponse.VoteResponse(
                currentState.currentTerm,
                false,
                VoteRequestError.TermTooOld(currentState.currentTerm)
            )
        }
        else -> {
            // Covers the same term, and a higher term whose candidate has a shorter log; both are
            // refused without adopting the request's term.
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.AlreadyVoted)
        }
    }
    return response
}

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleVoteRequestAsLeader(from: KRaftNodeId, request: KRaftMessage.VoteRequest): KRaftMessageResponse.VoteResponse {
    val response = when {
        // demoteToFollower receives null because a vote request does not establish who the new
        // leader is.
        request.term > currentState.currentTerm && request.lastLogIndex >= logAndSnapshot.lastIndexOrZero -> {
            demoteToFollower(null)
            handleVoteRequestAsFollower(from, request)
        }
        request.term > currentState.currentTerm && request.lastLogIndex < logAndSnapshot.lastIndexOrZero -> {
            // A newer term still forces us to step down, even though the candidate's shorter log
            // means it gets no vote.
            demoteToFollower(null)
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.CandidateMissingEntries(
                logAndSnapshot.lastIndexOrZero
            ))
        }
        request.term < currentState.currentTerm -> {
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.TermTooOld(currentState.currentTerm))
        }
        else -> {
            // In our own term we already lead, so an equal-term candidate is refused the same way
            // as an older one.
            KRaftMessageResponse.VoteResponse(currentState.currentTerm, false, VoteRequestError.TermTooOld(currentState.currentTerm))
        }
    }
    return response
}


//Snapshot install handlers


internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleInstallSnapshotRequest(
        from: KRaftNodeId,
    request: KRaftMessage.InstallSnapshot<SnapshotType>
): KRaftMessageResponse.InstallSnapshotResponse {
    // Dispatch on role; only the follower path installs a snapshot.
    return when(currentState.role) {
        KRaftRole.FOLLOWER -> handleInstallSnapshotRequestAsFollower(from, request)
        KRaftRole.CANDIDATE -> handleInstallSnapshotRequestAsCandidate(from, request)
        KRaftRole.LEADER -> handleInstallSnapshotRequestAsLeader(from, request)
    }
}

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleInstallSnapshotRequestAsFollower(
    from: KRaftNodeId,
    request: KRaftMessage.InstallSnapshot<SnapshotType>
): KRaftMessageResponse.InstallSnapshotResponse {
    // Lock order is appendMutex, then stateMachineUpdateMutex; any other code that takes both must
    // take them in this order to avoid deadlock.
    appendMutex.withLock {
        stateMachineUpdateMutex.withLock {
            // A snapshot ending below our commit index would roll back committed state, so it is
            // acknowledged without changes. The early return releases both locks.
            if (request.snapshot.snapshotInformation.lastIncludedIndex < currentState.commitIndex) {
                return KRaftMessageResponse.InstallSnapshotResponse(true, currentState.currentTerm)
            }
            // Snapshot storage, the indices and the state machine contents are all replaced under
            // both locks. Example: lastIncludedIndex 50 and commit index 40, so the commit and
            // applied indices both become 50 before the state machine loads the snapshot.
            logAndSnapshot.updateSnapshot(request.snapshot)
            updateNodeState {
                it.copy(
                    currentLeaderId = request.snapshot.snapshotInformation.leaderId,
                    commitIndex = request.snapshot.snapshotInformation.lastIncludedIndex,
                    lastAppliedIndex = request.snapshot.snapshotInformation.lastIncludedIndex
                )
            }

            stateMachine.loadFromSnapshot(request.snapshot.snapshotContent)
        }
    }
    return KRaftMessageResponse.InstallSnapshotResponse(true, currentState.currentTerm)
}

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleInstallSnapshotRequestAsCandidate(
    from: KRaftNodeId,
    request: KRaftMessage.InstallSnapshot<SnapshotType>
): KRaftMessageResponse.InstallSnapshotResponse {
    TODO()
}

internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.
handleInstallSnapshotRequestAsLeader(
    from: KRaftNodeId,
    request: KRaftMessage.InstallSnapshot<SnapshotType>
): KRaftMessageResponse.InstallSnapshotResponse {
    TODO()
}
