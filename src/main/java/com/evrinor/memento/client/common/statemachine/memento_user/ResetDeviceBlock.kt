/*
 * Has the super machine of the sub-machine process the ResetDevice event each time it is invoked.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

class ResetDeviceBlock (private val subMachine: SubMachine<*>) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ResetDevice)
    }
}
