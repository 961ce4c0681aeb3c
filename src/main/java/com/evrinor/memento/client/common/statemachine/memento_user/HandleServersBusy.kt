/*
 * Shows a fixed "Servers are busy" ad hoc message by sending ShowAdHocMessage to the superMachine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

suspend fun handleServersBusy(machine: SubMachine<*>) {
    machine.superMachine.process(ShowAdHocMessage("Servers are busy"))
}
