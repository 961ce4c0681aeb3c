package com.evrinor.utils.logging

/**
 * The outputs that LoggerFactory's loggers call, one function property for each level, so
 * implementations supply lambdas.
 */
interface LoggerFunctions {
    val debugLog: (message: String) -> Unit
    val infoLog: (message: String) -> Unit
    val errorLog: (message: String) -> Unit
    val warnLog: (message: String) -> Unit
    val errorWithException: (message: String, throwable: Throwable) -> Unit
}
