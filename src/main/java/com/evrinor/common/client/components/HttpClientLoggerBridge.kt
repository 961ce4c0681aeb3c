/*
 * Forwards each Ktor client log message to the given logger at debug level.
 */
package com.evrinor.common.client.components

import io.ktor.client.plugins.logging.Logger

class HttpClientLoggerBridge(val logger: com.evrinor.utils.logging.Logger) : Logger {
    override fun log(message: String) {
        logger.debug(message)
    }
}
