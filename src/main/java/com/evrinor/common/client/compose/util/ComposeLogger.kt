package com.evrinor.common.client.compose.util

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

/**
 * Logger specific for compose
 */
val composeLogger: Logger = LoggerFactory.createLogger("Compose")
