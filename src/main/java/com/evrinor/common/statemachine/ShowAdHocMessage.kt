/*
 * An Action carrying a message and an expiry instant, which defaults to DISTANT_FUTURE.
 */
package com.evrinor.common.statemachine

import kotlinx.datetime.Instant

data class ShowAdHocMessage(
    val message: String,
    val expiry: Instant = Instant.DISTANT_FUTURE
) : Action()
