/*
 * Registers a handler on the other side's RelayStation that forwards each transportable it emits
 * to this side's Portal, through a PortalInitializeHandler.
 */
package com.evrinor.utils.threads

import com.evrinor.utils.logging.Logger
import kotlin.coroutines.CoroutineContext

/**
 * [reference] is reference to other side [RelayStation]
 */
internal class PortalInitializeConnection(
    private val logger: Logger,
    private val reference: AcrossThreadReference<RelayStation<Any?, PortalTransportable<*>>>,
    private val thisSideCoroutineContext: CoroutineContext,
    private val thisSideReceiverStationReference: AcrossThreadReference<*>
) {
    suspend operator fun invoke() {
        logger.debug("Setting connection back on ${currentThreadName()}")

        // The handler object is built once per invoke and captured by the lambda, so every later
        // transportable reuses the same context and receiver reference.
        val portalInitializeHandlerObject = PortalInitializeHandler(logger, thisSideCoroutineContext, thisSideReceiverStationReference)
        reference.value.setOtherWayConnection { transportable ->
            portalInitializeHandlerObject.invoke(transportable)
        }
    }
}
