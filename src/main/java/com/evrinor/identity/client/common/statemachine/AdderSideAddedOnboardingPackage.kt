/*
 * A serializable singleton action with no data, used as one step in the device-adding state
 * machine.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object AdderSideAddedOnboardingPackage: IdentityAddingNewDeviceAction()
