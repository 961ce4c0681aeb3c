package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class ServerFailure private constructor(val operationId: UInt?): Action()
