/*
 * Sends superMachine the same ResetDevice object that processResetDevice sends, with no further
 * steps.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine.processResetDeviceRetry() {
    this.superMachine.process(ResetDevice)
}
