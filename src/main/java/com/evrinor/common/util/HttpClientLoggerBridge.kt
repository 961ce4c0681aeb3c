/*
 * Routes Ktor HTTP client log messages into the project logger at debug level.
 */
package com.evrinor.common.util

import com.evrinor.utils.logging.Logger

class HttpClientLoggerBridge(val logger : Logger) : io.ktor.client.plugins.logging.Logger {
    override fun log(message: String) {
        logger.debug(message)
    }
}
