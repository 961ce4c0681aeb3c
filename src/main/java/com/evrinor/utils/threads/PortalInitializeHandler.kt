/*
 * Delivers a transportable that arrives from the other side to this side's Portal.
 * PortalInitializeHandler first switches to this side's coroutine context, then
 * portalInitializeInner hands the transportable over to the receiver.
 */
package com.evrinor.utils.threads

import com.evrinor.utils.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class PortalInitializeHandler(
    private val logger: Logger,
    private val thisSideCoroutineContext: CoroutineContext,
    private val thisSideReceiverStationReference: AcrossThreadReference<*>
) {
    suspend operator fun invoke(transportable: PortalTransportable<*>) {
        logger.debug("Trying to process on $thisSideCoroutineContext")

        // withContext suspends the caller until the handover finishes, so receiveTransported runs
        // on this side's context rather than on the sending thread.
        withContext(thisSideCoroutineContext) {
            logger.debug("On other side processing, calling ${currentThreadName()} response ${transportable.toString()}")
            portalInitializeInner(logger, thisSideReceiverStationReference, transportable)

        }

    }
}

/**
 * Hands a transportable from the other side to this side's portal.
 */
internal fun portalInitializeInner(
    logger: Logger,
    thisSideReceiverStationReference: AcrossThreadReference<*>,
    transportable: PortalTransportable<*>
) {
    // The cast below throws ClassCastException if the reference does not hold a Portal.
    logger.debug("Handing over ${transportable} on ${currentThreadName()}")
    (thisSideReceiverStationReference.value as Portal<*, *>).receiveTransported(transportable)
}
