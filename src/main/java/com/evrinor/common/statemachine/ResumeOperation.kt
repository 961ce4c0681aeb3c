package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class ResumeOperation private constructor(val operationId: UInt): OperationAction()
