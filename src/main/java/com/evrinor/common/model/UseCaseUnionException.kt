/*
 * Wraps exactly one use-case, common client or common server exception, and the constructor
 * rejects any other count. Callers either dispatch on the held kind through handleException with
 * one handler per kind, or fetch it through getException, which also supplies message. Both check
 * the three in order: use-case, client, then server.
 */
package com.evrinor.common.model

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

class UseCaseUnionException(
    val useCaseException: UseCaseException? = null,
    val commonClientException: CommonClientException? = null,
    val commonServerException: CommonServerException? = null

    ) : Exception() {
    companion object {
        val logger: Logger = LoggerFactory.createLogger("UseCaseUnionException")
    }

    init {
        // Counts the non-null arguments. With only commonClientException set it is 0+1+0 = 1 and
        // construction passes, while 0 or 2 and above throw RuntimeException.
        val nullValues = listOf(useCaseException != null, commonClientException != null, commonServerException != null)
            .map { it.toInt() }.sum()

        if (nullValues == 0) {
            throw RuntimeException("All exceptions are null")
        }
        if (nullValues > 1) {
            throw RuntimeException("More than one exception is NOT null!")
        }
    }

    private fun Boolean.toInt(): Int {
        return if (this) 1 else 0
    }

    /**
     * Default handlers rethrow, so a kind with no handler propagates. The cast to the reified
     * UseCaseExceptionType is checked at runtime and throws ClassCastException if the held
     * use-case exception is some other subclass.
     */
    inline fun <reified UseCaseExceptionType : UseCaseException, T> handleException(
        useCaseHandler: (UseCaseExceptionType) -> T = { throw it },
        commonClientHandler: (CommonClientException) -> T = { throw it },
        commonServerHandler: (CommonServerException) -> T = { throw it }
    ): T {
         return if (useCaseException != null) {
            useCaseHandler(useCaseException as UseCaseExceptionType)
        } else if (commonClientException != null){
            commonClientHandler(commonClientException)
        } else if (commonServerException != null) {
            commonServerHandler(commonServerException)
        } else {
            throw RuntimeException("Unexpected!")
        }
    }

    /**
     * Returns the held exception's message instead of the wrapper's own null one.
     */
    override val message: String?
        get() = getException().message
    fun getException() : Exception {
        return if (useCaseException != null) {
            useCaseException
        } else if (commonClientException != null) {
            commonClientException
        } else if (commonServerException != null) {
            commonServerException
        } else {
            throw RuntimeException("This should be unreachable")
        }
    }

}
