/*
 * Asks the super machine to show a fixed servers-busy ad hoc message.
 */
package com.evrinor.common.statemachine

internal suspend fun serversBusyNotice(machine: SubMachine<*>) {
    machine.superMachine.process(ShowAdHocMessage("Servers are busy"))
}
