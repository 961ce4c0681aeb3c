/*
 * Passes ResetDevice, which is used as a value with no arguments, to the process call of the sub
 * machine's super machine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

class ProcessResetDevice(private val subMachine: SubMachine<*>) {
    suspend fun run() {
        subMachine
            .superMachine
            .process(ResetDevice)
    }
}
