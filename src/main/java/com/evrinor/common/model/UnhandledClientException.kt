/*
 * Wraps an unhandled throwable. Building one logs that throwable's message and prints its stack
 * trace.
 */
package com.evrinor.common.model

class UnhandledClientException(message: String, val originalException: Throwable) : ClientException(message) {


    init {
        exceptionLogger.error("Unhandled exception ${originalException.message}")
        originalException.printStackTrace()
    }
}
