package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class CancelOperation private constructor(val operationId: UInt): OperationAction()
