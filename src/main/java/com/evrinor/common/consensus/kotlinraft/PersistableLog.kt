/*
 * Holds a log's entries in one kotlinx-serializable object; the list starts empty by default.
 */
package com.evrinor.common.consensus.kotlinraft

import kotlinx.serialization.Serializable

@Serializable
data class PersistableLog<LogEntryType: KRaftLogEntry>(val persistedLog: MutableList<LogEntry<LogEntryType>> = mutableListOf<LogEntry<LogEntryType>>())
