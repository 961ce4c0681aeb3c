/*
 * Base type for actions: each instance gets a random id and a logger created on first use and
 * named after its concrete class. It also records whether it was processed, so the rule set by
 * requirements can be checked.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import kotlin.random.Random

abstract class Action {
    val id: Long = Random.nextLong()
    val logger: Logger by lazy {
        LoggerFactory.createLogger(this::class.simpleName!!)
    }

    internal var processed = false

    /**
     * Under EXACTLY_ONCE a second call throws before the flag is set again. Under the other rules,
     * repeat calls just keep the flag true.
     */
    open fun markAsProcessed() {
        if (processed && requirements == ActionProcessingRequirements.EXACTLY_ONCE) {
            throw RuntimeException("Action processed multiple times, required exactly once")
        }
        processed = true
    }

    /**
     * Check if action was processed and throw exception if AT_LEAST_ONCE was required
     */
    fun processingCompleted() {
        if (!processed && requirements == ActionProcessingRequirements.AT_LEAST_ONCE) {
            throw RuntimeException("Action was not processed, but at least once was required")
        }
    }

    open val requirements: ActionProcessingRequirements = ActionProcessingRequirements.NO_REQUIREMENTS
}
