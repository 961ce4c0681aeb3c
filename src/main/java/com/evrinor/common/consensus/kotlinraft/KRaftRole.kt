/*
 * The three roles a node can hold in its state.
 */
package com.evrinor.common.consensus.kotlinraft

enum class KRaftRole {
    FOLLOWER,
    CANDIDATE,
    LEADER,
}
