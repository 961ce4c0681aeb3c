package com.evrinor.common.model

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

/**
 * Shared logger for exception reporting
 */
val exceptionLogger: Logger = LoggerFactory.createLogger("Exception")
