/*
 * Serializable IdentityAddingNewDeviceAction that pairs an operationId with an exchange point code
 * string.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class ExchangePointCreated(
    val operationId: UInt,
    val exchangePointCode: String
): IdentityAddingNewDeviceAction()
