/*
 * Operation action carrying the unsigned id of an operation to pause.
 */
package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class PauseOperation(val operationId: UInt): OperationAction()
