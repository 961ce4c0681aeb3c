/*
 * Runs suspend blocks on the one named thread that provideStateMachineDispatcher creates, so every
 * block passed to a runner executes on that thread.
 */
package com.evrinor.utils.threads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SingleThreadRunner(name: String) {

    /**
     * PublishedApi lets the public inline functions below read this internal field.
     */
    @PublishedApi
    internal val dispatcher: CoroutineDispatcher = provideStateMachineDispatcher(name)

    suspend inline fun <RETURN> run(crossinline block: suspend () -> RETURN): RETURN{
        return withContext(dispatcher) {
            block()
        }
    }

    suspend inline fun launch(crossinline block: suspend () -> Unit) {
        withContext(dispatcher) {
            block()
        }
    }
}
