/*
 * Serializable singleton action: the adder side aborts adding a device through an exchange point.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
public object AdderSideAbortAddingDeviceUsingExchangePoint : IdentityAddingNewDeviceAction()
