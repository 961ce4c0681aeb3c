/*
 * Forwards a network failure, with its possibly null operation id, to the super machine.
 */
package com.evrinor.common.statemachine

/**
 * Reports the operation that failed on the network to the super machine.
 */
internal suspend fun networkFailureNotice(machine: SubMachine<*>, operationId: UInt?) {
    machine.superMachine.process(NetworkFailure(operationId))
}
