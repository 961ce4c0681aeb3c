/*
 * Keeps a Raft log as an in-memory list of entries plus an optional snapshot whose last included
 * index and term stand in for everything before the list. The derived properties (last and
 * previous index and term, contextual position) fall back from the list to the snapshot and then
 * to zero. Raft indexes map to list positions by searching for a matching index field, never by
 * arithmetic. Only exclusive() takes logAccessMutex; the other members read and change the list
 * without it.
 */
package com.evrinor.common.consensus.kotlinraft

import com.evrinor.utils.logging.LogLevel
import com.evrinor.utils.logging.LoggerFactory
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KRaftLogWithSnapshot<LogEntryType : KRaftLogEntry, SnapshotType : KRaftStateMachineSnapshot> {

    /**
     * Held only inside exclusive(); no other member acquires it.
     */
    val logAccessMutex = Mutex()

    internal val log = mutableListOf<LogEntry<LogEntryType>>()
    /**
     * Null means no snapshot exists; updateSnapshot replaces the whole value.
     */
    internal val snapshotRef = atomic<Snapshot<SnapshotType>?>(null)


    companion object {
        val logger = LoggerFactory.createLogger("KRaftLogWithSnapshot").apply {
            setLogLevel(LogLevel.WARN)
        }
    }

    fun isEmpty(): Boolean {
        // A log whose list was emptied after taking a snapshot is not empty.
        return log.isEmpty() && snapshotRef.value == null
    }

    /**
     * Counts list entries only, not those the snapshot covers.
     */
    internal val countOfNonSnapshottedElements: Int get() = log.size

    /**
     * arrayIndex is a list position, not a Raft index.
     */
    internal operator fun set(arrayIndex: Int, entry: LogEntry<LogEntryType>) {
        log[arrayIndex] = entry
    }

    internal operator fun get(arrayIndex: Int):  LogEntry<LogEntryType> {
        return log[arrayIndex]
    }

    /**
     * Throws NoSuchElementException when the list is empty, even if a snapshot exists.
     */
    val lastEntry: LogEntry<LogEntryType> get() = log.last()

    val lastEntryOrNull: LogEntry<LogEntryType>? get() = log.lastOrNull()

    fun getEntryWithLogIndexOrNull(logIndex: ULong): LogEntry<LogEntryType>? {
        // Scans a copy of the list; gives null for any index not held in the list, including
        // indexes covered only by the snapshot.
        val constLog = log.toList()
        return constLog.firstOrNull { it.index == logIndex }
    }

    /**
     * Takes the list's last entry first, then the snapshot, then 0: a snapshot at 10 with an empty
     * list gives 10, and entries 11..13 give 13.
     */
    val lastIndexOrZero: ULong get() {
        snapshotRef.value.let {
            return if (it == null && log.isEmpty()) {
                0u
            } else if (it != null && log.isEmpty()) {
                it.snapshotInformation.lastIncludedIndex
            } else {
                log.last().index
            }
        }
    }

    /**
     * Same precedence as lastIndexOrZero, returning terms instead.
     */
    val lastTermOrZero: ULong get() {
        snapshotRef.value.let {
            return if (it == null && log.isEmpty()) {
                0u
            } else if (it != null && log.isEmpty()) {
                it.snapshotInformation.lastIncludedTerm
            } else {
                log.last().term
            }
        }
    }

    /**
     * With at most one list entry this falls back to the snapshot's lastIncludedIndex or 0.
     * Otherwise it looks up lastIndexOrZero-1 in the list, and the result passes through
     * indexOrZero(). For example, entries 11..13 look up 12 and return 12.
     */
    val previousIndexOrZero: ULong get() {
        snapshotRef.value.let {
            return if (it == null && log.isEmpty()) {
                0u
            } else if (it != null && log.isEmpty()) {
                it.snapshotInformation.lastIncludedIndex
            } else if (it != null && log.size == 1) {
                it.snapshotInformation.lastIncludedIndex
            } else if (it == null && log.size == 1) {
                0u
            } else {
                getEntryWithLogIndexOrNull(lastIndexOrZero-1u).indexOrZero()
            }
        }
    }

    /**
     * Mirrors previousIndexOrZero; for entries 11..13 it returns the term of entry 12.
     */
    val previousTermOrZero: ULong get() {
        snapshotRef.value.let {
            return if (it == null && log.isEmpty()) {
                0u
            } else if (it != null && log.isEmpty()) {
                it.snapshotInformation.lastIncludedTerm
            } else if (it != null && log.size == 1) {
                it.snapshotInformation.lastIncludedTerm
            } else if (it == null && log.size == 1) {
                0u
            } else {
                getEntryWithLogIndexOrNull(lastIndexOrZero-1u).termOrZero()
            }
        }
    }

    /**
     * Throws NullPointerException when no snapshot is set.
     */
    val snapshotLastIndex: ULong get() = snapshotRef.value!!.snapshotInformation.lastIncludedIndex


    /**
     * A missing index maps to position 0, the start of the list.
     */
    internal fun <LogEntryType : KRaftLogEntry> List<LogEntry<LogEntryType>>.arrayIndexOfLogIndexOrZero(logIndex: ULong): Int {
        val arrayIndex = this.indexOfFirst { it.index == logIndex }
        return if (arrayIndex == -1)  0 else arrayIndex
    }

    /**
     * Gets sublist of current log, starting from [fromIndex] [toIndexInclusive].
     */
    fun getSubList(fromIndex: ULong, toIndexInclusive: ULong): List<LogEntry<LogEntryType>> {
        // For entries 5..9, the call (7, 8) gives positions 2..3, and subList(2, 4) returns 7 and
        // 8. The result is a view backed by log, so later changes to log show through it. If start
        // exceeds end, subList throws.
        val startArrayIndex = log.arrayIndexOfLogIndexOrZero(fromIndex)
        val endArrayIndex = log.arrayIndexOfLogIndexOrZero(toIndexInclusive)

        logger.debug("List size ${log.size} Sublist S: $startArrayIndex E: ${endArrayIndex + 1}")
        return log.subList(startArrayIndex, endArrayIndex + 1)

    }

    /**
     * Gets sublist of current log, starting from [fromIndex] [toIndexInclusive].
     */
    fun getSlice(fromIndex: ULong, toIndexInclusive: ULong): List<LogEntry<LogEntryType>> {
        // Unlike getSubList, slice copies the entries into a new list, and a range whose start is
        // past its end yields an empty list.
        val startArrayIndex = log.arrayIndexOfLogIndexOrZero(fromIndex)
        val endArrayIndex = log.arrayIndexOfLogIndexOrZero(toIndexInclusive)

        logger.debug("List size ${log.size} SLICE S: $startArrayIndex E: $endArrayIndex")
        return log.slice(startArrayIndex..endArrayIndex)

    }


    fun getIndexContextualPosition(entryIndex: ULong): KRaftIndexContextualPosition {
        // snapshotRef is read once into it, so every branch sees the same snapshot. With a
        // snapshot at 10 and entries 11..13, 9 is IN_SNAPSHOT, 10 is LAST_INDEX_IN_SNAPSHOT, 12 is
        // IN_LOG, 13 is LAST_INDEX and 14 is AFTER_LAST_INDEX.
        snapshotRef.value.let {
            val result = if (it == null && log.isEmpty()) {
                // With neither list nor snapshot, index 0 counts as the last index.
                if (entryIndex == 0uL) KRaftIndexContextualPosition.LAST_INDEX else KRaftIndexContextualPosition.AFTER_LAST_INDEX
            } else if (it == null && log.isNotEmpty()) {
                val lastIndex = this.log.last().index
                if (entryIndex < lastIndex) {
                    KRaftIndexContextualPosition.IN_LOG
                } else if (entryIndex == lastIndex) {
                    KRaftIndexContextualPosition.LAST_INDEX
                } else {
                    KRaftIndexContextualPosition.AFTER_LAST_INDEX
                }
            } else if (it != null && log.isEmpty()) {

                if (entryIndex < it.snapshotInformation.lastIncludedIndex) {
                    KRaftIndexContextualPosition.IN_SNAPSHOT
                } else if (entryIndex == it.snapshotInformation.lastIncludedIndex) {
                    KRaftIndexContextualPosition.LAST_INDEX_IN_SNAPSHOT
                } else {
                    KRaftIndexContextualPosition.AFTER_LAST_INDEX
                }
            } else if (it != null && log.isNotEmpty()) {
                val lastLogIndex = this.log.last().index
                val lastSnapshotIndex = it.snapshotInformation.lastIncludedIndex
                if (entryIndex < lastSnapshotIndex) {
                    KRaftIndexContextualPosition.IN_SNAPSHOT
                } else if (entryIndex == lastSnapshotIndex) {
                    KRaftIndexContextualPosition.LAST_INDEX_IN_SNAPSHOT
                } else if (entryIndex > lastSnapshotIndex && entryIndex < lastLogIndex) {
                    KRaftIndexContextualPosition.IN_LOG
                } else if (entryIndex == lastLogIndex) {
                    KRaftIndexContextualPosition.LAST_INDEX
                } else {
                    KRaftIndexContextualPosition.AFTER_LAST_INDEX
                }
            } else {
                // The four branches above cover every null/empty combination.
                throw RuntimeException("unreachable")
            }
            logger.debug("Snapshot: ${it?.snapshotInformation?.lastIncludedIndex}  Last log index $lastIndexOrZero Requested $entryIndex Result $result")
            return result
        }
    }

    val snapshotOrNull: Snapshot<SnapshotType>? get() = snapshotRef.value

    fun addToLog(entries: List<LogEntry<LogEntryType>>) {
        log.addAll(entries)
    }

    /**
     * Clearing the subList view removes the range from log itself: entries 5..9 with startIndex 7
     * leave 5 and 6. An absent index gives -1, and subList then throws IndexOutOfBoundsException.
     */
    fun deleteAllEntriesStartingFromIndexToEnd(startIndex: ULong) {
        logger.debug("Deleting from index $startIndex till end")
        val firstToDelete = this.log.indexOfFirst { it.index == startIndex }
        logger.debug("Delete array index $firstToDelete till end")
        val sublist = log.subList(firstToDelete, log.size)
        logger.debug("To delete ${sublist.size}")
        sublist.clear()
    }

    fun deleteAllEntries() {
        log.clear()
    }

    /**
     * Removes entries from the front through endIndex: 5..9 with endIndex 6 leave 7..9. An absent
     * index gives subList(0, 0), which removes nothing.
     */
    fun deleteAllEntriesIncludingIndex(endIndex: ULong) {
        val endIndexToDelete = this.log.indexOfFirst { it.index == endIndex}
        log.subList(0, endIndexToDelete + 1).clear()
    }

    fun debugLogToString(): String {
        // Joins a copy of the list rather than the live list.
        val currentLog = log.toList()
        return currentLog.joinToString { "${it.index}" }
    }

    fun debugLogToStringWithContent(): String {
        val currentLog = log.toList()
        return currentLog.joinToString { "[${it.term},${it.index}] = ${it.entry}" }
    }

    /**
     * Removes an inclusive range by Raft index, so 5..9 with (6, 7) leave 5, 8 and 9.
     */
    fun deleteEntries(startIndex: ULong, endIndexInclusive: ULong) {
        val indexToDelete = this.log.indexOfFirst { it.index == startIndex }
        val endIndexToDelete = this.log.indexOfFirst { it.index == endIndexInclusive }
        log.subList(indexToDelete, endIndexToDelete + 1).clear()
    }

    /**
     * Runs lambda on this log while holding logAccessMutex. kotlinx Mutex is not reentrant, so
     * calling exclusive again inside lambda suspends forever.
     */
    suspend fun <ReturnType> exclusive(lambda: suspend (KRaftLogWithSnapshot<LogEntryType, SnapshotType>) -> ReturnType): ReturnType {
        return logAccessMutex.withLock {
            lambda(this)
        }
    }

    /**
     * Leaves the list untouched, so entries the new snapshot covers stay until a delete method
     * removes them.
     */
    fun updateSnapshot(snapshot: Snapshot<SnapshotType>) {
        this.snapshotRef.value = snapshot
    }
}
