/*
 * Operation action carrying the unsigned id of an operation to cancel.
 */
package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class CancelOperation(val operationId: UInt): OperationAction()
