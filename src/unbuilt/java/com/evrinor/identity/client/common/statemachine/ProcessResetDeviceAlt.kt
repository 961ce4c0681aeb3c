/*
 * Sends the reset-device event from this sub-machine to its super machine for handling.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processResetDeviceAlt() {
    this.superMachine.process(ResetDevice)
}
