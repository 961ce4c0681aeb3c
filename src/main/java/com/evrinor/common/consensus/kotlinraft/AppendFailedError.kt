/*
 * Serializable failure outcomes of an append, as a sealed hierarchy so a `when` over them can
 * cover every case exhaustively.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.Serializable

@Serializable
sealed class AppendFailedError {

    @Serializable
    data class CouldntReplicateToMajority(val replicationCount: ULong) : AppendFailedError()

    @Serializable
    data class NotALeader(val leaderId: KRaftNodeId?) : AppendFailedError()

    @Serializable
    data class GeneralError(val errorDescription: String) : AppendFailedError()
}
