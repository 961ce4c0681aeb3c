/*
 * An endpoint that takes IN messages and passes OUT values to a registered handler.
 */
package com.evrinor.utils.threads

interface RelayStation<IN : Any?, OUT : Any?> {
    suspend fun synchronizedRetrieval() : OUT?
    suspend fun receive(message: IN)
    fun setOtherWayConnection(handler: suspend (OUT) -> Unit)
}
