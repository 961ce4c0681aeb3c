package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class NetworkFailure private constructor(val operationId: UInt?): Action()
