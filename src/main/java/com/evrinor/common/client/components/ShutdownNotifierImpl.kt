/*
 * Keeps shutdown callbacks keyed by random IDs. When a potential shutdown is announced, it logs
 * the reason at debug level and runs every registered callback.
 */
package com.evrinor.common.client.components

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import kotlin.random.Random
import kotlin.random.nextUInt

class ShutdownNotifierImpl : ShutdownNotifier{

    val listenerMap = mutableMapOf<UInt, () -> Unit>() // listeners are never removed, so this map only grows

    override fun potentialShutdown(reason: String) {
        logger.debug("Shutdown notification: $reason")
        // Callbacks run on the caller's thread in insertion order, and one that throws stops the
        // rest.
        listenerMap.forEach {
            it.value.invoke()
        }
    }

    override fun listenForShutdown(doOnShutdown: () -> Unit): UInt {
        // If an ID repeats, the new callback replaces the earlier one under that key.
        val id = Random.nextUInt()
        listenerMap[id] = doOnShutdown
        return id
    }

    companion object {
        val logger: Logger = LoggerFactory.createLogger("Shutdown notifier")
    }
}
