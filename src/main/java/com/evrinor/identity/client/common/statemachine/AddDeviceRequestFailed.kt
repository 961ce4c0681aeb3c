/*
 * Serializable action reporting a failed add-device request, with its operation id, message and
 * failure.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
public data class AddDeviceRequestFailed(
    val operationId: UInt,
    val message: String,
    val failure: AddingDeviceFailure
) : IdentityAddingNewDeviceAction() {

}
