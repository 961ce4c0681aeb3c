package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

/**
 * Action delivered when new device has been onboarded to correct network,
 * and registered offline on the other device
 */
@Serializable
object NewDeviceOnboardingDone : IdentityAddingNewDeviceAction()
