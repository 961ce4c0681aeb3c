/*
 * Coroutine context element registered under the CoroutineExceptionHandler key, so uncaught
 * exceptions in coroutines that run with it reach the machine's exceptionHandlerLambda.
 */
package com.evrinor.common.statemachine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class StateMachineExceptionHandler(private val machine: StateMachine) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // Forwards uncaught coroutine exceptions to the state machine's handler
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the exception is passed on; the context argument is not used.
        machine.exceptionHandlerLambda.invoke(exception)
    }
}
