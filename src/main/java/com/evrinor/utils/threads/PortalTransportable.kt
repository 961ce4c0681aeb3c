package com.evrinor.utils.threads

/**
 * Objects handled through the portal implement [PortalTransportable];
 * [prepareForTransport] returns the [T] form of the object.
 */
interface PortalTransportable<T : Any> {
    /**
     * Called to obtain the non-null form of the object that is sent across.
     */
    fun prepareForTransport() : T
}
