/*
 * Holds a user's identity record as a serializable, transmittable value: id, username, activation
 * and reset flags, devices, extra information, and an optional connector or reset code with its
 * creation instant.
 */
package com.evrinor.common.model.user

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.Transmittable
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Each Device in deviceList is written through DeviceDataModelMarkerSerializer; fields left out
 * take their defaults: inactive, empty lists, no reset request, no code.
 */
@Serializable
data class IdentityUser(
    val userId: EvriNorUserId,
    val username: String,
    val active: Boolean = false,
    val deviceList: List<@Serializable(DeviceDataModelMarkerSerializer::class) Device> = listOf(),
    val additionalInformation: List<AdditionalInformation> = listOf(),
    val accountResetRequested: Boolean = false,
    val connectorOrResetCode: String? = null,
    val connectorCodeCreationInstant: Instant? = null
) : Transmittable
