package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class PauseOperation private constructor(val operationId: UInt): OperationAction()
