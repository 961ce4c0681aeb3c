/*
 * Hands out Logger objects that prefix each message with a location string and forward it to the
 * LoggerFunctions held in a shared atomic reference. Each call reads that reference at log time,
 * so setLoggerFunctions changes the output of every existing logger at once. Each logger starts at
 * DEBUG and filters debug, info and warn by its own level, while both error calls always pass.
 */
package com.evrinor.utils.logging

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

object LoggerFactory {

    fun setLoggerFunctions(newLoggerFunctions: LoggerFunctions) {
        loggerFunctions.value = newLoggerFunctions
    }

    class LoggerFactoryImpl() {
        fun createLogger(logLocation: String): Logger {
            return object : Logger {

                /**
                 * Filtering follows enum order: a message passes only when this level is not later
                 * than the message's level.
                 */
                var currentLogLevel: LogLevel = LogLevel.DEBUG
                override fun debug(message: String) {
                    if (currentLogLevel <= LogLevel.DEBUG) {
                        loggerFunctions.value.debugLog("$logLocation: $message")
                    }
                }

                override fun info(message: String) {
                    if (currentLogLevel <= LogLevel.INFO) {
                        loggerFunctions.value.infoLog("$logLocation: $message")
                    }
                }

                override fun warn(message: String) {
                    if (currentLogLevel <= LogLevel.WARN) {
                        loggerFunctions.value.warnLog("$logLocation: $message")
                    }
                }

                override fun error(message: String) {
                    loggerFunctions.value.errorLog("$logLocation: $message")
                }

                override fun error(message: String, exception: Throwable) {
                    loggerFunctions.value.errorWithException("$logLocation: $message", exception)
                }

                override fun setLogLevel(logLevel: LogLevel) {
                    currentLogLevel = logLevel
                }

            }
        }
    }

    /**
     * Holds SimpleLoggerFunctions until setLoggerFunctions replaces it.
     */
    internal val loggerFunctions: AtomicRef<LoggerFunctions> = atomic(SimpleLoggerFunctions)
    private val loggerFactory = LoggerFactoryImpl()

    fun createLogger(logLocation: String): Logger {
        return loggerFactory.createLogger(logLocation)
    }
}
