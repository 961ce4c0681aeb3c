/*
 * Network failure action; its operation id is nullable, so it may name no operation.
 */
package com.evrinor.common.statemachine

@ExperimentalUnsignedTypes
data class NetworkFailure(val operationId: UInt?): Action()
