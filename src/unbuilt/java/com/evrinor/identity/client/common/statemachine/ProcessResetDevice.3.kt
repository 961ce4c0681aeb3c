/*
 * Asks this sub-machine's super machine to process the reset-device event, which takes no
 * arguments.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processResetDevice() {
    this.superMachine.process(ResetDevice)
}
