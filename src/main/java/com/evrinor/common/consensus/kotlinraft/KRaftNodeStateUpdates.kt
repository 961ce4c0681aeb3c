/*
 * Pure Raft state transitions. Each function returns a copy of currentState with a few fields
 * changed and never writes it back, so the caller must store the result for it to take effect.
 * Only the clock is read besides currentState. For the timeout helper, a heartbeat at t=1000 ms
 * with a 300 ms election timeout, read at t=1250 ms, gives 50; read at t=1400 ms, it gives -100.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.common.consensus.kotlinraft.KRaftNodeImpl.NodeState

/**
 * A starting node is a follower whose election timeout counts from now.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.startUpdate(): NodeState =
    currentState.copy(role = KRaftRole.FOLLOWER, lastHeartBeatInstant = clock.now())

/**
 * Only the role changes; becomeCandidate raises the term and votes for this node.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.convertToCandidateUpdate(): NodeState =
    currentState.copy(role = KRaftRole.CANDIDATE)

/**
 * Adds the server to both memberships in one step but leaves nextIndex and matchIndex alone. The
 * new server has no entry there until replication records one, and PrepareAppendOrSnapshotRequest
 * treats a missing next index as 0.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.addServerUpdate(newServer: KRaftNodeId): NodeState =
    currentState.copy(
        currentMembership = currentState.currentMembership + newServer,
        targetMembership = currentState.targetMembership + newServer
    )

/**
 * The removed server also leaves the index maps, so it no longer counts toward the commit majority.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.removeServerUpdate(serverToRemove: KRaftNodeId): NodeState =
    currentState.copy(
        currentMembership = currentState.currentMembership - serverToRemove,
        targetMembership = currentState.targetMembership - serverToRemove,
        nextIndex = currentState.nextIndex - serverToRemove,
        matchIndex = currentState.matchIndex - serverToRemove
    )

/**
 * Milliseconds left until the election timeout, counted from the last heartbeat; zero or less once
 * it has passed.
 */
internal fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.receiveHeartbeatAndGetMillisecondsToNextTimeout(): Long =
    (currentState.lastHeartBeatInstant + currentState.electionTimeoutDuration - clock.now()).inWholeMilliseconds
