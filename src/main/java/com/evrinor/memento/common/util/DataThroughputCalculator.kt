package com.evrinor.memento.common.util

import kotlin.time.Duration

fun calculateThroughput(previousBytes: ULong, currentBytes: ULong, duration: Duration): ULong {
    val diff = currentBytes - previousBytes
    val wholeSeconds = duration.inWholeSeconds
    //Rounding to whole seconds, sub-second precision is ignored
    if (wholeSeconds != 0L) {
        // 5000 bytes over 2.9 s counts as 2 s, giving 2500.
        return diff / wholeSeconds.toULong()
    } else {
        // Under one second, the whole byte difference is reported as the rate.
        return diff
    }
}
