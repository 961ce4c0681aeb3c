/*
 * Serializable IdentityAddingNewDeviceAction that carries two strings: an exchange point code and
 * a new device name.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class NewDeviceSideStartExchangeByAddingDeviceCredentials(val exchangePointCode: String, val newDeviceName: String): IdentityAddingNewDeviceAction()
