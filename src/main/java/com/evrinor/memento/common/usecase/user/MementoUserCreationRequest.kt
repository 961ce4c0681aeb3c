/*
 * Describes a request to create a user, holding the registering device and the moment of the
 * request, and can be serialized with kotlinx.serialization.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.crypto.Device
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The time is encoded as an ISO-8601 string, and the device goes through
 * DeviceDataModelMarkerSerializer.
 */
@Serializable
data class MementoUserCreationRequest(
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val registrationDevice: Device,
    @Serializable(with = InstantIso8601Serializer::class)
    val time: Instant,
)
