/*
 * Defines the serializable messages that consensus nodes exchange: vote requests, log appends,
 * snapshot installs and forwarded appends. Each subclass overrides consensusName and stores it
 * under the short key "ICN". The @SerialName tags give kotlinx.serialization a compact type
 * discriminator for decoding the sealed hierarchy.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class KRaftMessage(open val consensusName: String) {


    @Serializable
    @SerialName("VR")
    data class VoteRequest(
        @SerialName("ICN") override val consensusName: String,
        val term: ULong,
        val candidateId: KRaftNodeId,
        val lastLogIndex: ULong,
        val lastLogTerm: ULong
    ) : KRaftMessage(
        consensusName
    ) {
        /**
         * Gives a compact log form that leaves out consensusName.
         */
        override fun toString(): String {
            return "T:$term CID: ${candidateId.id} LI:$lastLogIndex LT:$lastLogTerm"
        }
    }


    @Serializable
    @SerialName("AE")
    data class AppendEntries<LogEntryType : KRaftLogEntry> (
        @SerialName("ICN") override val consensusName: String,
        val term: ULong,
        val leaderId: KRaftNodeId,
        val prevLogIndex: ULong,
        val prevLogTerm: ULong,
        val entries: List<LogEntry<LogEntryType>>,
        val leadersCommitIndex: ULong
    ) : KRaftMessage(
        consensusName
    ) {

        /**
         * Prints only the entry count, so large batches keep log lines short.
         */
        override fun toString(): String {
            return "T:$term LID: ${leaderId.id} PI:$prevLogIndex PT:$prevLogTerm E:${entries.size} LCI:$leadersCommitIndex"
        }
    }

    /**
     * Carries the whole snapshot in one message, with no chunking fields.
     */
    @Serializable
    @SerialName("IS")
    data class InstallSnapshot<SnapshotType : KRaftStateMachineSnapshot>(
        @SerialName("ICN") override val consensusName: String,
        val snapshot: Snapshot<SnapshotType>,
    ) : KRaftMessage(consensusName)


    /**
     * The update is nullable, so a forward can be sent with no entry.
     */
    @Serializable
    @SerialName("FAREQ")
    data class ForwardedAppendRequest<LogEntryType: KRaftLogEntry>(
        @SerialName("ICN") override val consensusName: String,
        val update: LogEntryType?
    ) : KRaftMessage(consensusName)



}
