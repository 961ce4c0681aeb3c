/*
 * Asks the super machine to process the single ResetDevice event, which takes no arguments.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendResetDevice() {
    superMachine.process(ResetDevice)
}
