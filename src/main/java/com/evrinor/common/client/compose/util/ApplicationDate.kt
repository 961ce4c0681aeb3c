/*
 * Formats an Instant in the system default time zone as year-month-day, two spaces, a bar, two
 * spaces, then hour:minute; the month is shown as its enum name and only the minute is
 * zero-padded.
 */
package com.evrinor.common.client.compose.util

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun Instant.getApplicationDate(): String {
    val systemTimeZone = TimeZone.currentSystemDefault()
    val localTime = this.toLocalDateTime(systemTimeZone)
    return "${localTime.year}-${localTime.month}-${localTime.dayOfMonth}" + "  |  ${localTime.hour}:${formatMinute(localTime.minute)}"

}

/**
 * Pads single-digit minutes, so 7 becomes "07" and 45 stays "45".
 */
private fun formatMinute(minutes: Int): String {
    return if (minutes < 10) {
        "0$minutes"
    } else {
        "$minutes"
    }
}
