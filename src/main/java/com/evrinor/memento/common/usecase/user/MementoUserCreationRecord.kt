/*
 * Serializable record of a user's creation, which the creation use cases sign as JSON. The user is
 * encoded through MementoUserDataModelMarkerSerializer, the instant as ISO-8601 text, and
 * serviceName defaults to Memento when not given.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.generated.serialization.versioned.memento_common.MementoUserDataModelMarkerSerializer
import com.evrinor.memento.common.model.MementoUser
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class MementoUserCreationRecord (
    @Serializable(with = MementoUserDataModelMarkerSerializer::class)
    val mementoUser: MementoUser,
    @Serializable(with = InstantIso8601Serializer::class)
    val time: Instant,
    val serviceName: String = "Memento"
)
