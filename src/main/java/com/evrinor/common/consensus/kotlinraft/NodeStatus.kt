/*
 * Lists the four states a node can report: stopped, initializing, running, or having consensus
 * problems.
 */
package com.evrinor.common.consensus.kotlinraft

enum class NodeStatus {
    STOPPED,

    INITIALIZING,

    RUNNING,

    CONSENSUS_PROBLEMS,
}
