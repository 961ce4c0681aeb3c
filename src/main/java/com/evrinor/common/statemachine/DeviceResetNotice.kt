/*
 * Asks the owning super machine to reset the device by processing ResetDevice.
 */
package com.evrinor.common.statemachine

internal suspend fun deviceResetNotice(machine: SubMachine<*>) {
    machine.superMachine.process(ResetDevice)
}
