package com.evrinor.memento.common.components

/**
 * This interface allows for common cancellation of listeners (and native listeners)
 * independent of underlying native listener implementation.
 */
fun interface ListenerCancel {
    /**
     * Not declared operator, so callers must write invoke() explicitly, not call syntax.
     */
    fun invoke()
}
