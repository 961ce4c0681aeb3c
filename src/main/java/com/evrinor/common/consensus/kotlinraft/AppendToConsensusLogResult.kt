/*
 * Reports whether an append succeeded, with an optional failure reason.
 */
package com.evrinor.common.consensus.kotlinraft

data class AppendToConsensusLogResult(
    val success: Boolean,
    val error: AppendFailedError? = null
)
