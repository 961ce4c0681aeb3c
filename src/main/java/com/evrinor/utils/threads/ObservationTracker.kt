package com.evrinor.utils.threads

/**
 * Handle whose stopObserving ends an observation.
 */
interface ObservationTracker {

    fun stopObserving()

}
