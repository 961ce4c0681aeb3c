package com.evrinor.common.consensus.kotlinraft

/**
 * A Raft term: the count of election rounds the consensus has gone through.
 */
typealias KRaftRevolutionCount = ULong
