/*
 * Holds the term, leader and last included index and term that describe a snapshot, all as
 * unsigned longs.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "SI" is used in place of the qualified class name.
 */
@Serializable
@SerialName("SI")
data class SnapshotInformation(
    val term: ULong,
    val leaderId: KRaftNodeId,
    val lastIncludedIndex: ULong,
    val lastIncludedTerm: ULong
)
