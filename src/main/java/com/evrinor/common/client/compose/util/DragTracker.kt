/*
 * Holds a mutable press time and start position, defaulting to DISTANT_FUTURE and zeros.
 */
package com.evrinor.common.client.compose.util

import kotlinx.datetime.Instant

data class DragTracker(
    var pressInstant: Instant = Instant.DISTANT_FUTURE,
    var initialPosition: EventPosition = EventPosition(0f, 0f, 0f, 0f)
)
