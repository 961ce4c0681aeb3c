/*
 * Server failure action whose nullable operation id may refer to no operation.
 */
package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class ServerFailure(val operationId: UInt?): Action()
