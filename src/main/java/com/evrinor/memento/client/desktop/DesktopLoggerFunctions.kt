/*
 * Provides the desktop logger functions by delegating every LoggerFunctions member to
 * SimpleLoggerFunctions.
 */
package com.evrinor.memento.client.desktop

import com.evrinor.utils.logging.LoggerFunctions
import com.evrinor.utils.logging.SimpleLoggerFunctions

object DesktopLoggerFunctions : LoggerFunctions by SimpleLoggerFunctions
