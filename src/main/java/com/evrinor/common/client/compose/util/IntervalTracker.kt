/*
 * Measures the wall-clock time since lastTick and prints it under the given name.
 */
package com.evrinor.common.client.compose.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

data class IntervalTracker(
    val name: String = "",
    var lastTick: Instant = Clock.System.now()
) {
    /**
     * Leaves lastTick unchanged, so repeated calls measure from the same start; the returned
     * millisecond count drops any fraction, so 12.7 ms gives 12.
     */
    fun printInterval(): ULong {
        val now = Clock.System.now()
        val interval = now - lastTick
        println("Interval $name ${interval.toString()}")
        return interval.inWholeMilliseconds.toULong()
    }

    /**
     * Resets lastTick to now after printing, so each call measures from the previous call.
     */
    fun printAndUpdateInterval() {
        val now = Clock.System.now()
        val interval = now - lastTick
        println("Interval $name ${interval.toString()}")
        lastTick = now
    }

    fun startInterval() {
        lastTick = Clock.System.now()
    }

}
