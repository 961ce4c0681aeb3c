/*
 * Serializable log record that pairs a term and an index with a payload, which may be null.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.Serializable

@Serializable
data class LogEntry<LogEntryType : KRaftLogEntry>(
    val term: ULong,
    val index: ULong,
    val entry: LogEntryType?,
)
