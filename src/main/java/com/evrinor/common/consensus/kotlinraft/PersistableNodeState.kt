/*
 * Serializable pair of the node's current term and an optional votedFor node id.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.Serializable

@Serializable
data class PersistableNodeState(val currentTerm: ULong, val votedFor: KRaftNodeId?)
