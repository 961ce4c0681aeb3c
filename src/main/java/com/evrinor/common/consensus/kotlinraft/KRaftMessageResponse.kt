/*
 * Defines the serializable replies a Raft-style node sends back for append-entries, votes,
 * snapshot installs, undeliverable messages and forwarded appends. Each subtype's SerialName acts
 * as the type tag that lets kotlinx.serialization encode and decode the sealed interface
 * polymorphically.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface KRaftMessageResponse {
    @Serializable
    @SerialName("AER")
    data class AppendEntriesResponse(
        val term: KRaftRevolutionCount,
        val success: Boolean,
        val error: AppendEntriesError? = null,
    ) : KRaftMessageResponse {
        /**
         * Short T/S/E form keeps log lines compact; E prints null when no error was set.
         */
        override fun toString(): String {
            return "T:$term S:$success E:$error"
        }
    }

    @Serializable
    @SerialName("RVR")
    data class VoteResponse(
        val term: KRaftRevolutionCount,
        val granted: Boolean,
        val error: VoteRequestError? = null,
    ) : KRaftMessageResponse {
        override fun toString(): String {
            return "T:$term G:$granted E:$error"
        }
    }

    @Serializable
    @SerialName("ISR")
    data class InstallSnapshotResponse(
        val success: Boolean,
        val followerCurrentTerm: KRaftRevolutionCount,
    ) : KRaftMessageResponse

    @Serializable
    @SerialName("CDMSG")
    data class CouldntDeliverMessage(val failureReason: String = "") : KRaftMessageResponse

    @Serializable
    @SerialName("FARES")
    data class ForwardedAppendResponse(val success: Boolean) : KRaftMessageResponse
}
