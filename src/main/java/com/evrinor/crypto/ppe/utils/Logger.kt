/*
 * One module-internal logger, created at first use under the name CryptoLogger.
 */
package com.evrinor.crypto.ppe.utils

import com.evrinor.utils.logging.LoggerFactory

internal val logger = LoggerFactory.createLogger("CryptoLogger")
