/*
 * Forwards a device-removed outcome to the enclosing machine by processing ResetDevice on its
 * superMachine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun handleDeviceRemoved(machine: SubMachine<*>) {
    machine.superMachine.process(ResetDevice)
}
