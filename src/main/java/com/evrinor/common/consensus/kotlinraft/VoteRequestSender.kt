/*
 * Sends one vote request to a target and records the reply in a shared map keyed by target id. An
 * undelivered message is ignored, and any other reply type throws.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlin.random.Random
import kotlin.random.nextUInt

internal suspend fun <LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot, StateMachineType : KRaftStateMachine<LogEntryType, SnapshotType>> KRaftNodeImpl<LogEntryType, SnapshotType, StateMachineType>.sendVoteRequest(
    electionId: UInt,
    targetId: KRaftNodeId,
    request: KRaftMessage.VoteRequest,
    responses: MutableMap<KRaftNodeId, KRaftMessageResponse.VoteResponse>
) {
    // This random id only pairs the request and response log lines; it is not sent.
    val requestId = Random.nextUInt()
    // These log lines appear only when debugMessages is set.
    if (KRaftNodeImpl.debugMessages) KRaftNodeImpl.logger.info(tabLogUsingId() + "VRQ[${electionId}][${requestId}] ${this.nodeId.id} -> ${targetId.id} $request")
    val response = this.sender.send(this.nodeId, targetId, request)
    if (KRaftNodeImpl.debugMessages) KRaftNodeImpl.logger.info(tabLogUsingId() + "VRQRESP[${electionId}][${requestId}] $response")
    when (response) {
        is KRaftMessageResponse.VoteResponse -> {
            // A second reply from the same target replaces the earlier one.
            responses[targetId] = response
        }
        is KRaftMessageResponse.CouldntDeliverMessage -> {
            // Undelivered requests are not recorded as responses
        }
        else -> {
            throw RuntimeException("Expected VoteResponse but received $response")
        }
    }
}
