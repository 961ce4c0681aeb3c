/*
 * Serializable device-operation action with no payload, declared as one shared singleton object.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object GetUsersDevices: IdentityDeviceOperationAction()
