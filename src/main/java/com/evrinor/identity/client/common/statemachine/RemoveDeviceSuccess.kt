/*
 * Serializable device-operation action holding only the operation id, with no failure reason.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class RemoveDeviceSuccess(val operationId: UInt) :
    IdentityDeviceOperationAction()
