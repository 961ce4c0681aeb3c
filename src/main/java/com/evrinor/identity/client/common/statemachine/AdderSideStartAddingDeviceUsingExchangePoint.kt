/*
 * A serializable singleton action with no payload, one of the device-adding steps.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object AdderSideStartAddingDeviceUsingExchangePoint : IdentityAddingNewDeviceAction()
