/*
 * Implements the LoggerFunctions callbacks by printing each message to standard output, prefixed
 * with the current system-clock instant and a level tag.
 */
package com.evrinor.utils.logging

import kotlinx.datetime.Clock

object SimpleLoggerFunctions : LoggerFunctions {
    val clock = Clock.System
    override val debugLog: (String) -> Unit = {
        println("[${clock.now()}] DEBUG: $it")
    }

    override val infoLog: (String) -> Unit = {
        println("[${clock.now()}] INFO: $it")
    }

    override val errorLog: (String) -> Unit = {
        println("[${clock.now()}] ERROR: $it")
    }

    override val warnLog: (String) -> Unit = {
        println("[${clock.now()}] WARNING: $it")
    }

    /**
     * Prints the message line first, then the throwable's stack trace via printStackTrace, which
     * goes to standard error.
     */
    override val errorWithException: (String, Throwable) -> Unit = { s: String, throwable: Throwable ->
        println("[${clock.now()}] ERROR: $s")
        throwable.printStackTrace()
    }
}
