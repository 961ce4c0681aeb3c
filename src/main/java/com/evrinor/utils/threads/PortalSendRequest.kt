package com.evrinor.utils.threads

/**
 * [reference] is reference to other side [RelayStation]
 * [request] is request to be sent to other side [RelayStation]
 */
internal class PortalSendRequest(
    private val reference: AcrossThreadReference<RelayStation<Any?, Any?>>,
    private val request: Any?
) {
    suspend operator fun invoke() {
        // Delivers the request held since construction to the other side's station; each invoke
        // sends that same request.
        reference.value.receive(request)
    }
}
