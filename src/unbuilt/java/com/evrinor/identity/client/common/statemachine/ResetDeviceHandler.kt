/*
 * Has superMachine process the ResetDevice event; it takes no arguments or operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.ResetDeviceHandler() {
    superMachine.process(ResetDevice)
}
