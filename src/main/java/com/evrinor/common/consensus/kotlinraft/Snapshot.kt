/*
 * Pairs a snapshot's metadata with its state-machine content, which may be any
 * KRaftStateMachineSnapshot subtype.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The short serial name "S" is used in place of the fully qualified class name.
 */
@Serializable
@SerialName("S")
data class Snapshot<SnapshotType : KRaftStateMachineSnapshot>(
    val snapshotInformation: SnapshotInformation,
    val snapshotContent: SnapshotType
)
