package com.evrinor.common.client.components

/**
 * Potential shutdown notifier notifies all interested subcomponents that a shutdown is imminent.
 */
interface ShutdownNotifier {

    fun potentialShutdown(reason: String)
    /**
     * Returns an id for the registered callback.
     */
    fun listenForShutdown(doOnShutdown: () -> Unit): UInt
}
