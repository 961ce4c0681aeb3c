/*
 * Extension helpers on KRaftNodeImpl cover several jobs: changing node state, saving and restoring
 * the log, state and snapshot through kRaftStableStorage, building snapshots, updating a leader's
 * matchIndex and nextIndex from append responses, and comparing logs for votes. In this file, node
 * state changes go through updateNodeState, which swaps currentStateAtomic, logs a JSON diff and
 * calls storeState when the term or vote changes. The three loaders take receiverMutex,
 * appendMutex and stateMachineUpdateMutex in that order. createAndStoreSnapshot expects the first
 * two to be held already. Debug lines are indented by node id so each node's output sits in its
 * own column.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.Companion.logger
import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState
import com.evrinor.utils.logging.compareJsonObjects
import com.evrinor.utils.logging.diffJson
import com.evrinor.utils.logging.times
import kotlinx.atomicfu.updateAndGet
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Random.nextInt excludes its upper bound, so the timeout falls in [TIMEOUT_MIN_MILLISECONDS,
 * TIMEOUT_MAX_MILLISECONDS) milliseconds.
 */
internal fun randomElectionDuration(): Duration = Random.nextInt(
    KRaftNodeImpl.TIMEOUT_MIN_MILLISECONDS,
    KRaftNodeImpl.TIMEOUT_MAX_MILLISECONDS
).toDuration(DurationUnit.MILLISECONDS)


internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.tabLogUsingId(): String {
    // The indent is (id - 1) blocks of 40 spaces, so node 1 gets no indent and node 3 gets 80
    // spaces before "3:".
    return with((nodeId.id - 1u).toInt()) {
        " ".times(this).times(40) + nodeId.id + ':'
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>, TYPE> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.diffRaftSerializable(left: TYPE, right: TYPE, serializer: KSerializer<TYPE>) : String {
    // Both values are encoded with diffJson. A diff is built only when both encode to JSON
    // objects, so primitives or arrays throw.
    diffJson.encodeToJsonElement(serializer, left).let { left ->
        diffJson.encodeToJsonElement(serializer, right).let { right ->
            if (left is JsonObject && right is JsonObject) {
                return java.lang.StringBuilder().apply {
                    append("${tabLogUsingId()} Node-${nodeId.id}\n")
                    append("${tabLogUsingId()} " + " ".times(17) + " ======= DIFF START =======")
                    append('\n')
                    // The offset is the node's column indent plus the 17 padding spaces used in
                    // the header lines, which keeps diff lines under the DIFF START banner.
                    append(compareJsonObjects(left, right, ((nodeId.id - 1u).toInt() * 40) + 17))
                    append('\n')
                    append(tabLogUsingId() + " " + " ".times(17) +  " ======= DIFF END   =======")
                    append('\n')
                }.toString()
            } else {
                throw RuntimeException("Cant diff")
            }
        }
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.updateNodeState(
    newNodeStateLambda: (NodeState) -> NodeState,
) {
    // This is lateinit because it is assigned inside the lambda. updateAndGet retries on
    // contention, so the lambda may run more than once and must not have side effects. oldState
    // ends as the value replaced by the successful swap.
    lateinit var oldState: NodeState
    val newNodeState = currentStateAtomic.updateAndGet {
        oldState = it
        newNodeStateLambda(it)
    }
    // The diff string is built eagerly, so both states are JSON-encoded on every update even when
    // debug logging is off.
    logger.debug(
        diffRaftSerializable(oldState, newNodeState, NodeState.serializer())
    )

    // Only term and vote are persisted. Changes to commit, applied, match or next indexes stay in
    // memory.
    if ((oldState.currentTerm != newNodeState.currentTerm
                || oldState.votedFor != newNodeState.votedFor)
    ) {
        storeState()
    }


    //Other modifications are ignored for now

}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.storeLog() {
    logger.debug("${tabLogUsingId()} Storing log")
    // This reads logAndSnapshot.log directly without entering logAndSnapshot.exclusive, unlike
    // loadLog.
    val persistableLog = PersistableLog(logAndSnapshot.log)
    kRaftStableStorage.persistLog(persistableLog)
    logger.debug("${tabLogUsingId()} Log stored")
}

internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.loadLog() {
    logger.info("Restoring state and log")
    // The lock order receiver, append, then stateMachineUpdate matches loadState and loadSnapshot.
    // Keeping one order across them avoids two loaders deadlocking each other.
    receiverMutex.withLock {
        appendMutex.withLock {
            stateMachineUpdateMutex.withLock {
                val loadedLog = kRaftStableStorage.loadLog()
                // A null log means storage holds nothing, and the in-memory log is left as it is.
                if (loadedLog == null) {
                    logger.info("No log on load")
                } else {
                    // Clearing and refilling happen inside exclusive, so no other holder of the
                    // log sees it half replaced.
                    logAndSnapshot.exclusive {
                        it.log.clear()
                        it.log.addAll(loadedLog.persistedLog)
                    }
                    logger.info("Log restored")
                }
            }
        }
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.storeState() {
    logger.debug("${tabLogUsingId()} Storing state")
    // Term and vote are read from currentState at call time, so whatever state is current when
    // this runs is what gets written.
    val persistableState = PersistableNodeState(
        currentState.currentTerm,
        currentState.votedFor
    )
    kRaftStableStorage.persistState(persistableState)
    logger.debug("${tabLogUsingId()} State stored")
}
internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.loadState() {
    logger.info("Restoring state and log")
    receiverMutex.withLock {
        appendMutex.withLock {
            stateMachineUpdateMutex.withLock {
                val loadedState = kRaftStableStorage.loadState()
                if (loadedState != null) {
                    // This goes through updateNodeState, so storeState runs again only if the
                    // loaded term or vote differs from memory. Loading values equal to the current
                    // ones writes nothing.
                    updateNodeState {
                        it.copy(
                            currentTerm = loadedState.currentTerm,
                            votedFor = loadedState.votedFor
                        )
                    }
                    logger.info("State restored")
                } else {
                    logger.info("No state on load")
                }
            }
        }
    }
}

/**
 * It is expected that this runs when both append mutex and receiver mutex are locked
 */
internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.createAndStoreSnapshot() {
    // The checks below only show that some coroutine holds each mutex, not that the caller does.
    logger.info("${tabLogUsingId()} Creating snapshot")
    if (!appendMutex.isLocked) throw RuntimeException("Append running mutex must be locked!")
    if (!receiverMutex.isLocked) throw RuntimeException("Receiver mutex must be locked!")


    // The log is taken before the state machine, in the same order as when committed entries are
    // applied. Locked by hand rather than with withLock; the unlock runs in a finally block, so an
    // exception does not leave stateMachineUpdateMutex locked.
    logAndSnapshot.exclusive {
        stateMachineUpdateMutex.lock()
        try {
        val currentCustomSnapshot = stateMachine.saveToSnapshot()
        // This is null when the last applied entry is no longer in the log, for example when it
        // was already compacted into the previous snapshot or the log is empty.
        val lastApplied = it.getEntryWithLogIndexOrNull(currentState.lastAppliedIndex)
        val currentSnapshot = it.snapshotRef.value
        // Example: lastAppliedIndex is 12, entry 12 was compacted earlier into a snapshot with
        // index 12 and term 3, and the log starts at 13. The new snapshot then reuses 12 and 3.
        // With no entry and no snapshot, both are 0.
        val (lastAppliedIndex, lastAppliedTerm) =
            if (lastApplied == null && currentSnapshot != null) {
                currentSnapshot.snapshotInformation.lastIncludedIndex to currentSnapshot.snapshotInformation.lastIncludedTerm
            } else if (lastApplied == null && currentSnapshot == null) {
                0UL to 0UL //nothing is in the snapshot
            } else {
                lastApplied!!.index to lastApplied!!.term
            }
        // The first field is the node's current term, not the term of the last applied entry.
        val snapshotInformation = SnapshotInformation(
            currentState.currentTerm,
            nodeId,
            lastAppliedIndex,
            lastAppliedTerm,
        )
        val snapshot = Snapshot(
            snapshotInformation,
            currentCustomSnapshot
        )
        // The snapshot is persisted before the in-memory swap and log truncation. If
        // persistSnapshot throws, the log keeps its entries.
        kRaftStableStorage.persistSnapshot(snapshot)
        logger.info("${tabLogUsingId()} Snapshot information $snapshotInformation")
        logAndSnapshot.snapshotRef.value = snapshot
        it.updateSnapshot(snapshot)
        // Entries through the last applied index are dropped because the snapshot now covers them.
        // Later entries, not yet applied, stay.
        it.deleteAllEntriesIncludingIndex(lastApplied.indexOrZero())
        logger.debug("${tabLogUsingId()} Log after snapshot creation ${it.debugLogToString()}")
        logger.debug("${tabLogUsingId()} Snapshot last index ${logAndSnapshot.snapshotRef.value?.snapshotInformation?.lastIncludedIndex}")
        } finally {
            stateMachineUpdateMutex.unlock()
        }
    }

    logger.info("${tabLogUsingId()} Snapshot created")
}

internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.loadSnapshot() {
    logger.info("Restoring snapshot")
    receiverMutex.withLock {
        appendMutex.withLock {
            stateMachineUpdateMutex.withLock {
                val lastSnapshot = kRaftStableStorage.loadSnapshot()
                if (lastSnapshot != null) {
                    logger.info("Last snapshot info ${lastSnapshot.snapshotInformation}")
                    // The snapshot goes into the log structure first. Then currentTerm and
                    // lastAppliedIndex come from it; updateNodeState persists the term if it
                    // changed, and votedFor is left as it was.
                    logAndSnapshot.updateSnapshot(lastSnapshot)
                    updateNodeState {
                        it.copy(
                            currentTerm = lastSnapshot.snapshotInformation.term,
                            lastAppliedIndex = lastSnapshot.snapshotInformation.lastIncludedIndex
                        )
                    }
                    // The state machine is loaded last, while stateMachineUpdateMutex is still
                    // held, so no entry can be applied against a half-restored machine.
                    stateMachine.loadFromSnapshot(lastSnapshot.snapshotContent)
                    logger.info("Snapshot restored")
                } else {
                    logger.info("No snapshot on load")
                }
            }
        }
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.updateMatchMap(
    nodeId: KRaftNodeId,
    logEntryConfirmedOnNode: ULong
) {
    // A missing entry counts as 0, so reporting 0 for an unknown node changes nothing.
    // updateCommittedIndex runs only when the match value actually changes.
    if ((currentState.matchIndex[nodeId] ?: 0u) != logEntryConfirmedOnNode) {
        updateNodeState {
            it.copy(
                matchIndex = it.matchIndex + (nodeId to logEntryConfirmedOnNode)
            )
        }

        updateCommittedIndex()
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.updateNextMap(
    nodeId: KRaftNodeId,
    nextLogEntryToSend: ULong
) {
    if (KRaftNodeImpl.debugMessages) {
        logger.info(
            "${tabLogUsingId()}NXT: ${nodeId.id}: $nextLogEntryToSend"
        )
    }
    // A missing entry counts as 0, as in updateMatchMap. Unchanged values skip the state swap and
    // its diff logging.
    if ((currentState.nextIndex[nodeId] ?: 0u) != nextLogEntryToSend) {
        updateNodeState {
            it.copy(
                nextIndex = it.nextIndex + (nodeId to nextLogEntryToSend)
            )
        }
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.handleAppendEntryError(
    followerId: KRaftNodeId,
    response: KRaftMessageResponse.AppendEntriesResponse
) {
    // A response without an error leaves match and next untouched.
    response.error?.let { error ->
        if (error is AppendEntriesError.MissingEntries) {
            // The follower holds entries through lastAvailableEntryIndex. For example, 7 gives
            // match 7 and next 8.
            updateMatchMap(followerId, error.lastAvailableEntryIndex)
            updateNextMap(followerId, error.lastAvailableEntryIndex + 1u)
        } else if (error is AppendEntriesError.ConflictingEntries) {
            // On a conflict, match moves to the index before the conflicting term and next to its
            // first index, so sending resumes from there.
            updateMatchMap(followerId, maxOf(error.firstEntryIndexInTerm, 1UL) - 1UL)
            // The maxOf in the previous call keeps index 0 from wrapping the ULong to its maximum.
            // First index 0 gives match 0 and next 0, and first index 5 gives match 4 and next 5.
            updateNextMap(followerId, error.firstEntryIndexInTerm)
        } else if (error is AppendEntriesError.TermTooOld) {
            // The follower's term is adopted, and updateNodeState persists it, before this node
            // steps down through demoteToFollower(null).
            updateNodeState {
                it.copy(
                    currentTerm = error.followerTerm,
                )
            }
            demoteToFollower(null)
        } else if(error is AppendEntriesError.IndexAlreadyInSnapshot) {
            // Only next moves, to just past the follower's snapshot. Match is left unchanged.
            updateNextMap(followerId, error.lastIndexInSnapshot + 1u)
        }

    }
}

/**
 * Depending on whether the snapshot is present in the log and whether follower's next expected index
 * is already available in the log, this will prepare the appropriate message, either an append request or a snapshot install
 */
internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.prepareAppendRequestOrInstallSnapshotRequest(
    appendOrHeartbeatId: UInt,
    followerId: KRaftNodeId,
    currentTerm: ULong,
    currentCommittedIndex: ULong
): KRaftMessage {
    // The request is built while exclusive access to the log and snapshot is held. This way the
    // choice between append and snapshot install, and the entries read, see one consistent log.
    return logAndSnapshot.exclusive {
        PrepareAppendOrSnapshotRequest(this@prepareAppendRequestOrInstallSnapshotRequest, followerId, appendOrHeartbeatId, currentTerm, currentCommittedIndex)(it)
    }
}

internal fun <LogEntryType : KRaftLogEntry, SnapshotType:KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.requesterLogIsAtLeastUpToDate(
    ourLastIndex: ULong,
    ourLastTerm: ULong,
    requesterLastIndex: ULong,
    requesterLastTerm: ULong
): Boolean {
    // The later last term wins, and on equal terms the longer log wins. A tie counts as up to
    // date. Example: ours (index 10, term 3) and requester (8, 4) gives true, while requester (9,
    // 3) gives false.
    return if (requesterLastTerm > ourLastTerm) {
        true
    } else if (requesterLastTerm == ourLastTerm && requesterLastIndex >= ourLastIndex) {
        true
    } else if (requesterLastTerm == ourLastTerm && requesterLastIndex < ourLastIndex) {
        false
    } else {
        //requesterLastTerm < ourLastTerm
        false
    }
}
