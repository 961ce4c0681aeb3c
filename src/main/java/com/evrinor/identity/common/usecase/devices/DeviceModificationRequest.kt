/*
 * Serializable request whose only field is the new name, a plain string.
 */
package com.evrinor.identity.common.usecase.devices

import kotlinx.serialization.Serializable

@Serializable
data class DeviceModificationRequest(
    val newName: String
)
