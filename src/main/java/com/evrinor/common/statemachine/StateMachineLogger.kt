/*
 * Function object that returns the Logger LoggerFactory creates under the name "StateMachine",
 * once for each call.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

internal object StateMachineLogger : () -> Logger {
    override fun invoke(): Logger {
        return LoggerFactory.createLogger("StateMachine")
    }
}
