/*
 * Pairs a message text with a Deferred<Unit> that callers can await.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.Deferred

@ExperimentalUnsignedTypes
data class Excuse(val message: String, val completed: Deferred<Unit>)
