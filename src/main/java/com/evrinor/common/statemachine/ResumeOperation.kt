/*
 * Operation action carrying the unsigned id of an operation to resume.
 */
package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class ResumeOperation(val operationId: UInt): OperationAction()
