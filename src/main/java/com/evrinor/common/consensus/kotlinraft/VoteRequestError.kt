/*
 * Serializable reasons a vote request is refused; kotlinx.serialization writes each subtype's
 * SerialName as its type tag, so renaming one breaks decoding of values already encoded.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class VoteRequestError {

    @Serializable
    @SerialName("VREAV")
    object AlreadyVoted : VoteRequestError()

    /**
     * Carries the follower's current term with the refusal.
     */
    @Serializable
    @SerialName("VRETTO")
    data class TermTooOld(val followerCurrentTerm: ULong) : VoteRequestError()

    @Serializable
    @SerialName("VRECME")
    data class CandidateMissingEntries(val lastAvailableEntryIndex: ULong) : VoteRequestError()

}
