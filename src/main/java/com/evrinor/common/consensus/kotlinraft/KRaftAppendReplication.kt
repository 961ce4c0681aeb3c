/*
 * Implements the leader's side of appending one entry. appendResult writes the entry into the
 * local log and stores it. sendRequestJob then replicates whatever the log holds to every
 * follower, so the entry must already be added for it to be sent. appendResultAppend advances the
 * commit index and applies entries. The caller must hold replicationAttemptMutex locked before
 * sendRequestJob runs, because unlocking an unlocked Mutex throws. It is released once, guarded by
 * safelyReplicatedFlag.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.updateAndGet
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Instant

/**
 * Puts the new entry into the leader's log at newEntryLogIndex, in the leader's term, and stores the log.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.appendResult(
    currentStateVal: NodeState,
    newEntryLogIndex: ULong,
    update: LogEntryType?
) {
    // The entry takes the leader's current term and the index chosen by the caller,
    // newEntryLogIndex.
    logAndSnapshot.addToLog(listOf(LogEntry(currentStateVal.currentTerm, newEntryLogIndex, update)))
    // Stored right after the add, so the stored log includes the new entry.
    storeLog()
}

/**
 * Once the entry is on a majority, moves the commit index and applies the committed entries; runs
 * under the log's exclusive section.
 */
internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.appendResultAppend() {
    // The commit index moves first, because the next call applies the range from lastAppliedIndex
    // up to the updated commitIndex.
    updateCommittedIndex()
    processCommittedEntries(currentState.lastAppliedIndex, currentState.commitIndex)
}

/**
 * Sends the log up to the new entry to every follower, retrying each one until it confirms, the
 * node stops being leader or APPEND_REPLICATION_TIMEOUT has passed. replicationAttemptMutex is
 * unlocked once, when a majority (this node included) holds the entry, or at the end with
 * failedReplication set.
 */
internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.sendRequestJob(
    appendId: UInt,
    currentStateVal: NodeState,
    currentTerm: ULong,
    commitIndex: ULong,
    replicationCount: AtomicRef<ULong>,
    newEntryLogIndex: ULong,
    majorityCount: Int,
    replicationAttemptMutex: Mutex,
    safelyReplicatedFlag: AtomicBoolean,
    replicationStartedAt: Instant,
    failedReplication: AtomicBoolean
) {
    // The majority check runs before getAndSet, so the flag is set only once a majority is
    // reached. After that, getAndSet returns false only once, which makes this the only unlock.
    // Example: with 5 members, majorityCount 3 and replicationCount starting at 1 for this node,
    // the second follower confirmation raises the count to 3 and unlocks.
    val releaseIfMajority = { count: ULong ->
        if (count >= majorityCount.toULong() && !safelyReplicatedFlag.getAndSet(true)) {
            replicationAttemptMutex.unlock()
        }
    }
    // The finally block runs even when replication throws or is cancelled, so the waiter is always
    // released.
    try {
        // A single-member consensus is its own majority.
        releaseIfMajority(replicationCount.value)
        // supervisorScope waits for every follower coroutine, even after a majority, and one
        // failing follower does not cancel the others.
        supervisorScope {
            // One coroutine per follower; this node is skipped because it already holds the entry.
            currentStateVal.currentMembership.filter { it != nodeId }.forEach { followerId ->
                launch {
                    var replicated = false
                    // The timeout counts from replicationStartedAt, not from each attempt, so
                    // retries never extend the overall limit.
                    while (!replicated && currentState.role == KRaftRole.LEADER &&
                        clock.now() - replicationStartedAt < KRaftNodeImpl.APPEND_REPLICATION_TIMEOUT
                    ) {
                        // The request carries the log at least up to this index.
                        val lastEntryLogIndex = logAndSnapshot.lastIndexOrZero
                        // Read before the send, so on success the indexes credited are the ones
                        // captured before the request was built.
                        val snapshotVal = logAndSnapshot.snapshotOrNull
                        val request = prepareAppendRequestOrInstallSnapshotRequest(appendId, followerId, currentTerm, commitIndex)
                        when (val response = sender.send(nodeId, followerId, request)) {
                            is KRaftMessageResponse.AppendEntriesResponse -> if (response.success) {
                                // Success means the follower holds the log through
                                // lastEntryLogIndex. Example: 7 sets match to 7 and next to 8.
                                updateMatchMap(followerId, lastEntryLogIndex)
                                updateNextMap(followerId, lastEntryLogIndex + 1u)
                                replicated = true
                            } else {
                                // The refusal is handed to handleAppendEntryError, and the loop
                                // retries after the delay.
                                handleAppendEntryError(followerId, response)
                            }
                            is KRaftMessageResponse.InstallSnapshotResponse -> if (response.success && snapshotVal != null) {
                                // An installed snapshot only moves the indexes. replicated stays
                                // false, so the next pass sends the entries after the snapshot.
                                updateMatchMap(followerId, snapshotVal.snapshotInformation.lastIncludedIndex)
                                updateNextMap(followerId, snapshotVal.snapshotInformation.lastIncludedIndex + 1u)
                            }
                            else -> {}
                        }
                        // Any other response, such as a failed delivery, also waits
                        // APPEND_RETRY_DELAY before the next try.
                        if (!replicated) {
                            delay(KRaftNodeImpl.APPEND_RETRY_DELAY)
                        }
                    }
                    // Only followers that confirmed add to the count; ones stopped by the timeout
                    // or by lost leadership add nothing.
                    if (replicated) {
                        releaseIfMajority(replicationCount.updateAndGet { it + 1u })
                    }
                }
            }
        }
    } finally {
        // Reached without a majority signal when every follower finished, timed out or failed.
        // failedReplication is set before the unlock, so the resumed waiter sees it.
        if (!safelyReplicatedFlag.getAndSet(true)) {
            failedReplication.value = true
            replicationAttemptMutex.unlock()
        }
    }
}
