/*
 * A sub-state that exposes its operation tracking and returns a new sub-state built from
 * replacement tracking.
 */
package com.evrinor.common.statemachine

interface HasOperations<OPERATION : OperationDescription, SUBSTATE : State> {
    val operations: SubMachineOperationTracking<OPERATION>
    fun updateOperations(newOperations: SubMachineOperationTracking<*>): SUBSTATE
}
