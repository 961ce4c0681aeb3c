/*
 * Does the same as ResetDeviceHandler, sending the argument-free ResetDevice event to
 * superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.ResetDeviceHandlerAlt() {
    superMachine.process(ResetDevice)
}
