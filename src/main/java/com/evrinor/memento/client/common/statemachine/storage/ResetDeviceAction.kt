/*
 * Asks a sub-machine's parent machine to reset the device; the event carries no arguments.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

class ResetDeviceAction(val subMachine: SubMachine<*>) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ResetDevice)
    }
}
