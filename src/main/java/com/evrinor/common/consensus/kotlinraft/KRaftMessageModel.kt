/*
 * Null-safe helpers read a possibly absent log entry's index or term, giving 0 when the entry is
 * null.
 */
package com.evrinor.common.consensus.kotlinraft

fun <LogEntryType: KRaftLogEntry> LogEntry<LogEntryType>?.indexOrZero(): ULong {
    return this?.index ?: 0uL
}

fun <LogEntryType: KRaftLogEntry> LogEntry<LogEntryType>?.termOrZero(): ULong {
    return this?.term ?: 0uL
}
