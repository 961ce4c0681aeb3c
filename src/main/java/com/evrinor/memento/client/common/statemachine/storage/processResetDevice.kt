/*
 * Asks the sub machine's super machine to reset the device by processing a ResetDevice event.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

internal suspend fun processResetDevice(machine: SubMachine<*>) {
    machine.superMachine.process(ResetDevice)
}
