/*
 * A single-method interface, so a lambda can supply the stopObserving action.
 */
package com.evrinor.utils.threads

fun interface ObservationTracker {

    fun stopObserving()

}
