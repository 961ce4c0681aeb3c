package com.evrinor.utils.threads

/**
 * [reference] is reference to other side [RelayStation]
 */
internal class PortalInitializeRetrieval(
    private val reference: AcrossThreadReference<RelayStation<Any?, Any?>>
) {
    suspend operator fun invoke(): Any? {
        // Returns whatever the other side's station yields; the result may be null.
        return reference.value.synchronizedRetrieval()
    }
}
