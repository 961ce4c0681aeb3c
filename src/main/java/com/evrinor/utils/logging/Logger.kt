/*
 * Logging contract with four severities, an error overload carrying a Throwable, and a LogLevel
 * setter.
 */
package com.evrinor.utils.logging

/**
 * What LoggerFactory.createLogger hands out: one logger per log location.
 */
interface Logger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
    fun error(message: String)
    fun error(message: String, exception: Throwable)
    fun setLogLevel(logLevel: LogLevel)
}
