/*
 * Serializable device-operation action holding an operation id and an optional failure reason that
 * defaults to null.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class RemoveDeviceFailure(
    val operationId: UInt,
    val failureReason: String? = null
) : IdentityDeviceOperationAction()
