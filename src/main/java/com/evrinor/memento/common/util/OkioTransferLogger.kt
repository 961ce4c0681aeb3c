/*
 * Holds one shared logger for transfer code, named after OkioTransferSource, with a fallback name.
 */
package com.evrinor.memento.common.util

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.simpleClassNameOrDefault

object OkioTransferLogger {
    val logger: Logger = LoggerFactory.createLogger(OkioTransferSource::class.simpleClassNameOrDefault("OkioBufferSource"))
}
