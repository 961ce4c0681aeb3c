/*
 * Asks the superMachine to reset the device by processing the ResetDevice event.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processResetDevice() {
    superMachine.process(ResetDevice)
}
