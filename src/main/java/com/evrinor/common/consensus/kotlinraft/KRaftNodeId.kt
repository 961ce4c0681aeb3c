/*
 * Serializable node identity whose name defaults from the id, so id 3 gives "KRaftNode-3".
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.Serializable

@Serializable
data class KRaftNodeId(
    val id: UInt,
    val name: String = "KRaftNode-$id"
)
