/*
 * Renders a log entry as the string form of its index, usable as a joinToString transform.
 */
package com.evrinor.common.consensus.kotlinraft

internal object LogEntryIndexFormatter : (LogEntry<*>) -> CharSequence {
    override fun invoke(logEntry: LogEntry<*>): CharSequence {
        @OptIn(ExperimentalUnsignedTypes::class)
        return logEntry.index.toString()
    }
}
