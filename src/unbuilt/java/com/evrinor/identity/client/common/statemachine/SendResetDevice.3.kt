/*
 * Asks the super machine to process a device reset event.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendResetDevice() {
    this.superMachine.process(ResetDevice)
}
