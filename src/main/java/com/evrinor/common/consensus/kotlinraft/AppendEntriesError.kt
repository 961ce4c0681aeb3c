package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Errors returned by the followers in response to [AppendEntriesRpcInput]
 */
@Serializable
public sealed class AppendEntriesError {
    /**
     * Return when the follower term is too old
     */
    @Serializable
    @SerialName("AETTO")
    public data class TermTooOld(
        /**
         * Follower term, passed in order for leader to know what is happening
         */
        val followerTerm: ULong
    ) : AppendEntriesError()

    /**
     * Returned when a follower is missing some or all entries from [AppendEntriesRpcInput]
     */
    @Serializable
    @SerialName("AEME")
    public data class MissingEntries(
        val lastAvailableEntryIndex: ULong
    ) : AppendEntriesError()

    /**
     * Returned when a follower encounters an existing log entry from [AppendEntriesRpcInput] with the same index and different term
     */
    @Serializable
    @SerialName("AECE")
    public data class ConflictingEntries(
        val firstEntryIndexInTerm: ULong
    ) : AppendEntriesError()

    /**
     * Returned when the follower already has [AppendEntriesRpcInput.prevLogIndex] in its snapshot
     */
    @Serializable
    @SerialName("AS")
    public data class IndexAlreadyInSnapshot(
        val lastIndexInSnapshot: ULong
    ) : AppendEntriesError()
}
