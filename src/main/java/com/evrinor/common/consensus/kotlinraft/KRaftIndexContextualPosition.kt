package com.evrinor.common.consensus.kotlinraft

// Where an index lies relative to the snapshot and the log
enum class KRaftIndexContextualPosition {
    IN_SNAPSHOT,
    /**
     * Separate from IN_SNAPSHOT, since the snapshot's last index marks the boundary with the log.
     */
    LAST_INDEX_IN_SNAPSHOT,
    IN_LOG,
    LAST_INDEX,
    AFTER_LAST_INDEX,
}
