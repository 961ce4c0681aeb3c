package com.evrinor.common.statemachine

/**
 * Reports the failing operation id to the super machine.
 */
internal suspend fun generalServerFailureNotice(machine: SubMachine<*>, operationId: UInt?) {
    //Notification goes up to super machine
    machine.superMachine.process(ServerFailure(operationId))
}
