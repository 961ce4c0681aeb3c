/*
 * Narrows lists of MementoFileItem by file category and by a calendar-year window on lastTouched,
 * with year bounds computed in the system's current time zone. filterResultList applies the
 * category filter first and then the year window, which it applies only when at least one bound is
 * given. filterResultListByPeriod applies only the year window, to a list that may be null.
 * Whenever a year window applies, items without lastTouched are dropped.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

object SearchUtil {
    fun filterResultList(
        fileList: List<MementoFileItem>,
        fileCategories: Set<FileCategory>,
        yearRange: Pair<Int?, Int?>
    ): List<MementoFileItem> {
        val timeZone = TimeZone.currentSystemDefault()
        // An empty category set turns category filtering off, so a copy of the whole list goes on
        // to the year check.
        val categoryFiltered = if (fileCategories.isNotEmpty()) {
            fileList.filter {
                FileCategoryUtil.fileIsInCategory(
                    fileCategories,
                    it
                )
            }
        } else {
            fileList.toList()
        }

        // With both bounds null, no date filtering happens, so items lacking lastTouched are kept
        // here.
        return if (yearRange.first != null || yearRange.second != null) {
            val currentTime =
                Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year
            val minimumTimestamp = Instant.DISTANT_PAST.toLocalDateTime(timeZone).year
            // A missing or too early start year falls back to the earliest representable year
            val startYear = (yearRange.first?.takeIf { it > minimumTimestamp } ?: minimumTimestamp)
            // An open end means the current year, so (2015, null) keeps items from the start of
            // 2015 through the end of this year.
            val endYear = yearRange.second ?: currentTime
            categoryFiltered.filter {
                val lastTouched = it.lastTouched ?: return@filter false
                // Both bounds are inclusive.
                lastTouched >= LocalDateTime(startYear, 1, 1, 0, 0, 0, 0).toInstant(
                    timeZone = timeZone
                ) && lastTouched <= LocalDateTime(endYear, 12, 31, 23, 59, 59, 0).toInstant(
                    timeZone = timeZone
                )
            }
        } else {
            categoryFiltered
        }
    }

    fun filterResultListByPeriod(
        searchResults: List<MementoFileItem>?,
        startYear: Int,
        endYear: Int,
    ): List<MementoFileItem> {
        val timeZone = TimeZone.currentSystemDefault()
        // A null list gives an empty result, and so does startYear greater than endYear.
        return searchResults?.filter {
            val lastTouched = it.lastTouched ?: return@filter false
            lastTouched >= LocalDateTime(startYear, 1, 1, 0, 0, 0, 0).toInstant(
                timeZone = timeZone
            ) && lastTouched <= LocalDateTime(endYear, 12, 31, 23, 59, 59, 0).toInstant(
                timeZone = timeZone
            )
        } ?: emptyList()
    }
}
