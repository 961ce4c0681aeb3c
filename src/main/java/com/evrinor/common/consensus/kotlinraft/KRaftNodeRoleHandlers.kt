/*
 * Drives the candidate and leader roles of a Raft node. A candidate raises its term, votes for
 * itself and sends vote requests to all other members concurrently, then polls the collected
 * replies every 10 ms until it wins, sees a newer term, times out or has heard from everyone. A
 * leader sends one heartbeat per follower each round; each send runs under appendMutex and updates
 * that follower's match and next indexes. Then, under logAndSnapshot.exclusive, the leader
 * recomputes the commit index from those indexes and applies the newly committed entries. Pending
 * queries run only when a majority answered a round; all role changes go through updateNodeState.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.Companion.debugMessages
import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.Companion.logger
import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.utils.logging.LogLevel
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlin.time.ExperimentalTime
import kotlin.time.measureTimedValue
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.update
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalUnsignedTypes::class,
    ExperimentalTime::class
)
internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.becomeCandidate(): Job {
    // Used only to tag this election's log lines; the vote requests carry electionId from below.
    val randomElectionId = Random.nextUInt()
    logger.debug("${tabLogUsingId()} Becoming candidate EID: $randomElectionId")
    // The term increase and the self-vote happen before the request is built, so the request below
    // carries the new term. The reset heartbeat instant and the fresh random timeout become this
    // election's clock.
    updateNodeState {
        it.copy(
            role = KRaftRole.CANDIDATE,
            currentTerm = it.currentTerm + 1UL,
            votedFor = nodeId,
            lastHeartBeatInstant = clock.now(),
            electionTimeoutDuration = randomElectionDuration()
        )
    }
    val electionId = Random.nextUInt()
    // Captured once, so the timeout check measures from this election's start even if the state
    // changes later.
    val thisElectionStartedAt = currentState.lastHeartBeatInstant
    val thisElectionTimeoutDuration = currentState.electionTimeoutDuration
    val responses = mutableMapOf<KRaftNodeId, KRaftMessageResponse.VoteResponse>()
    // Kept so that winning makes this node leader for the term the election ran in, not whatever
    // term is current then.
    val electionTerm = currentState.currentTerm
    val request = KRaftMessage.VoteRequest(
        consensusName = consensusName,
        term = currentState.currentTerm,
        candidateId = nodeId,
        lastLogIndex = logAndSnapshot.lastIndexOrZero,
        lastLogTerm = logAndSnapshot.lastTermOrZero
    )
    // The node itself is excluded; its own vote is added as the +1 when votes are counted.
    val followers = currentState.currentMembership.filter { it != nodeId }
    // Launched in the node's scope rather than the caller's, so this returns at once and the
    // caller gets a job it can cancel or join.
    val electorJob = nodeCoroutineScope.launch {
        followers.forEach { follower ->
            launch {
                // Each sender gets the shared responses map, which the polling loop below reads.
                sendVoteRequest(electionId, follower, request, responses)
            }
        }
        while (true) {
            delay(10)
            val now = clock.now()
            // Works on a copy so every check in this pass sees the same set of replies.
            val responsesCapture = responses.toMap()
            // Any reply with a higher term ends the candidacy and adopts the highest term seen; at
            // term 5 with reply terms 5, 7 and 6, the node becomes a follower at term 7.
            val newerTermResponses = responsesCapture.values.filter { it.term > currentState.currentTerm }
            if (newerTermResponses.isNotEmpty()) {
                updateNodeState {
                    it.copy(
                        role = KRaftRole.FOLLOWER,
                        currentTerm = responsesCapture.values.maxOf { response -> response.term }
                    )
                }
                break
            }
            val grantedVotes = responsesCapture.values.filter { it.granted }
            val wonVotes = grantedVotes.size + 1
            // The self-vote counts toward the majority. With 5 members, 5/2 is 2, so 2 granted
            // votes plus self (3) win; with 4 members, 3 are needed.
            if (wonVotes > currentState.currentMembership.size / 2) {
                logger.info("${tabLogUsingId()} Won the elections EID: $randomElectionId")
                updateNodeState { becomeLeaderState(electionTerm, it) }
                appendToConsensusLog(null)
                break
            } else if (thisElectionStartedAt + thisElectionTimeoutDuration < now) {
                logger.debug("${tabLogUsingId()} Timed out waiting on votes EID:$randomElectionId")
                break
            } else if (responses.size == currentState.currentMembership.size - 1) {
                logger.debug("${tabLogUsingId()}All votes received, didn't win. EID:$randomElectionId")
                break
            }
        }
    }
    return electorJob
}

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalUnsignedTypes::class,
    ExperimentalTime::class
)
internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.beALeader(): Job {
    logger.debug("${tabLogUsingId()} Leader duties")
    val followers = currentState.currentMembership.filter { it != nodeId }
    val currentTerm = currentState.currentTerm


    // Each round restarts the node's own heartbeat instant and draws a new random timeout.
    val momentOfHeartbeat = clock.now()
    updateNodeState {
        it.copy(
            lastHeartBeatInstant = momentOfHeartbeat,
            electionTimeoutDuration = randomElectionDuration()
        )
    }

    // supervisorScope keeps one failed heartbeat sender from cancelling the others. Every sender is
    // still joined below before the majority check.
    val job = nodeCoroutineScope.launch {
        supervisorScope {

        // The leader counts as a member, so 5 members need 3 and 3 members need 2.
        val majority = (currentState.currentMembership.size / 2) + 1
        // Starts at 1 for the leader itself; it is atomic because each sender coroutine increments
        // it concurrently.
        var reachedNodes = atomic(1U)
        val heartbeatId = Random.nextUInt()
        // Keyed by follower so that each join below can log which follower finished.
        val senderJobs = followers.associateWith { followerId ->
            launch(CoroutineName("$followerId HB job")) {
                val heartBeatResult = sendHeartBeat(
                    heartbeatId = heartbeatId,
                    followerId = followerId,
                    term = currentTerm
                )
                if (heartBeatResult) {
                    reachedNodes.update { it + 1U }
                }
            }
        }
        logger.debug("${tabLogUsingId()}Waiting on senderJobs: ${senderJobs.size}")
        for (entry in senderJobs) {
            entry.value.join()
            logger.debug("${tabLogUsingId()}${entry.key.id} HB done")
        }
        // With 3 members, one acknowledging follower gives 2 of 2 needed, so pending queries are
        // executed.
        if (reachedNodes.value >= majority.toUInt()) {
            logger.debug("${tabLogUsingId()}Majority reached ($reachedNodes/${currentState.currentMembership.size}), executing queries ")
            executePendingQueries()
        }
        }

    }
    return job

}

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalUnsignedTypes::class,
    ExperimentalTime::class
)
internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.sendHeartBeat(
    heartbeatId: UInt,
    followerId: KRaftNodeId,
    term: ULong
): Boolean {
    // The timed block covers both the exchange and the commit processing that follows it.
    val heartbeatTimedValue = measureTimedValue {
        // The whole section from building the request to updating the indexes holds appendMutex,
        // so only one sender at a time runs it.
        val result = appendMutex.withLock {
            val currentCommittedIndex = currentState.commitIndex
            // Counts the snapshot too, so a log emptied by a snapshot gives the snapshot's last
            // index; with neither it gives 0, and on success the match index becomes 0 and next 1.
            val lastEntryLogIndex = logAndSnapshot.lastIndexOrZero
            // Captured under the lock, so a successful snapshot reply is matched against the
            // snapshot read here.
            val currentSnapshotVal = logAndSnapshot.snapshotOrNull
            val requestId = Random.nextUInt()
            if (debugMessages) {
                logger.info("${tabLogUsingId()} HB[$requestId] start")
            }
            // The reply branches below handle both kinds of request this can build: append entries
            // or install snapshot.
            val heartBeatRequest = prepareAppendRequestOrInstallSnapshotRequest(
                appendOrHeartbeatId = heartbeatId,
                followerId = followerId,
                currentTerm = term,
                currentCommittedIndex = currentCommittedIndex
            )
            if (debugMessages) {
                logger.info("${tabLogUsingId()}HBRQ[$heartbeatId][$requestId] ${nodeId.id} -> ${followerId.id} $heartBeatRequest")
            }
            val response = sender.send(nodeId, followerId, heartBeatRequest)

            if (debugMessages) {

                logger.info("${tabLogUsingId()}HBRQR[$heartbeatId][$requestId] $response")
            }

            when (response) {
                is KRaftMessageResponse.AppendEntriesResponse -> {
                    // The follower now holds everything up to the index read before sending; with
                    // a last index of 42, match becomes 42 and next 43.
                    if (response.success) {
                        //Update next index and followerstate
                        updateMatchMap(followerId, lastEntryLogIndex)
                        updateNextMap(followerId, lastEntryLogIndex + 1U)
                        true
                    } else {
                        // A rejection does not count this follower toward the round's majority.
                        handleAppendEntryError(followerId, response)
                        false
                    }
                }

                is KRaftMessageResponse.CouldntDeliverMessage -> {
                    //Just sitting around waiting on it to reconnect
                    false
                }

                is KRaftMessageResponse.InstallSnapshotResponse -> {
                    // A successful install moves the follower to the snapshot's last included
                    // index. The branch still returns false, so an install does not count toward
                    // the round's majority.
                    if (response.success) {
                        logger.debug("${tabLogUsingId()} Install snapshot success")
                        // A success reply for a snapshot install is not expected when no snapshot
                        // was captured.
                        if (currentSnapshotVal == null) {
                            throw RuntimeException("Unreachable")
                        }
                        updateMatchMap(followerId, currentSnapshotVal.snapshotInformation.lastIncludedIndex)
                        updateNextMap(followerId, currentSnapshotVal.snapshotInformation.lastIncludedIndex + 1U)
                        //We have incremented the logindex of the follower
                    }
                    false
                }

                else -> {
                    // Any other reply type throws out of this sender's coroutine; supervisorScope
                    // keeps the other senders running.
                    throw RuntimeException("Expected AppendEntriesResponse but received $response")
                }
            }
        }
        // Applies entries from the last applied index up to the commit index just recomputed.
        logAndSnapshot.exclusive {
            // Runs after the append mutex has been released
            updateCommittedIndex()
            val lastAppliedIndex = currentState.lastAppliedIndex
            val commitIndex = currentState.commitIndex
            processCommittedEntries(lastAppliedIndex, commitIndex)
        }
        result
    }
    logger.debug("${tabLogUsingId()}Heartbeat took ${heartbeatTimedValue.duration}")
    // The result tells beALeader whether this follower acknowledged.
    return heartbeatTimedValue.value
}

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalUnsignedTypes::class)
internal fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.updateCommittedIndex() {
    // The leader counts as one of the nodes, which is why the leader's own last index is added to
    // the counts below. With 5 members, 3 nodes must have reached an index.
    val neededSize = (currentState.currentMembership.size / 2) + 1
    // Maps each reached index to the number of nodes whose index is at least that high.
    val countMap = mutableMapOf<ULong, ULong>()
    val lastEntryLogIndexOnLeader = logAndSnapshot.lastIndexOrZero
    // Example: 5 members, match indexes 7, 5, 5 and 3, leader at 8. The counts are 8→1, 7→2, 5→4
    // and 3→5, against a needed 3. Indexes 5 and 3 qualify if their entries have the current term,
    // and 5 is chosen.
    val reachedIndexes = currentState.matchIndex.values + lastEntryLogIndexOnLeader
    reachedIndexes.forEach { index ->
        countMap[index] = reachedIndexes.count { it >= index }.toULong()
    }
    // Only an entry of the leader's own term is committed by counting replicas; earlier entries
    // are committed with it.
    val aboveThresholdMap = countMap.filter { (index, count) ->
        count >= neededSize.toULong() && logAndSnapshot.getEntryWithLogIndexOrNull(index)?.term == currentState.currentTerm
    }
    if (aboveThresholdMap.isNotEmpty()) {
        // Picks the highest such index that a majority of the nodes has reached.
        val highestCommitted = aboveThresholdMap
            .maxBy {
                it.key
            }
        updateNodeState {
            it.copy(commitIndex = highestCommitted.key)
        }
    }
}

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalUnsignedTypes::class)
internal fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.demoteToFollower(
    newLeaderId: KRaftNodeId?
) {
    val capturedState = currentState
    // A node that is neither leader nor candidate is only warned about and keeps its state.
    if (capturedState.role != KRaftRole.LEADER && capturedState.role != KRaftRole.CANDIDATE) {
        logger.warn("${tabLogUsingId()}Demoting attempt, but wasn't leader or candidate!")
    } else {
        logger.info("${tabLogUsingId()} Demoting to follower!")
        // Outside the TEST environment, debug logging is switched on for two seconds after a
        // demotion and then returned to INFO.
        if (selectedEnvironment != DeploymentEnvironment.TEST) {
            nodeCoroutineScope.launch() {
                logger.setLogLevel(LogLevel.DEBUG)
                delay(2000)
                logger.setLogLevel(LogLevel.INFO)
            }
        }
        // Only the role and the known leader change; the term is left as it is.
        updateNodeState {
            it.copy(
                role = KRaftRole.FOLLOWER,
                currentLeaderId = newLeaderId
            )
        }
    }
}

/**
 * Runs one election for the candidate branch of the role loop. The job is kept in candidateJob, so
 * that a leader's append can cancel it.
 */
internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.startCandidate(): Job? {
    val electionJob = becomeCandidate()
    // Stored after becomeCandidate returns, when the election job is already running.
    candidateJob.value = electionJob
    return electionJob
}

/**
 * Sends a heartbeat round every LEADER_HEARTBEAT_INTERVAL for as long as this node is leader.
 */
internal suspend fun <
        LogEntryType : KRaftLogEntry,
        SnapshotType : KRaftStateMachineSnapshot,
        StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>
        > KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.heartbeatCoroutine() {
    // The role is checked only between rounds. After a demotion, the current round completes and
    // one more interval passes before the loop ends.
    while (currentState.role == KRaftRole.LEADER) {
        beALeader().join()
        // The interval starts after a round's job finishes, so the period is the round time plus
        // this interval.
        delay(KRaftNodeImpl.LEADER_HEARTBEAT_INTERVAL)
    }
}
