/*
 * Sends the ResetDevice event to the super-machine and waits for its processing to return.
 */
package com.evrinor.common.statemachine

internal suspend fun SubMachine<*>.notifyResetDevice() {
    val event = ResetDevice
    superMachine.process(event)
}
