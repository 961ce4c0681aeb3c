/*
 * Holds a user's general sync data: a client configuration and an optional MementoUser. Both have
 * defaults, so an empty instance can be built. It is serialized through the versioned marker
 * serializer.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.generated.serialization.versioned.memento_common.MementoUserSyncStateDataModelMarkerSerializer
import com.evrinor.memento.common.model.MementoUser

import kotlinx.serialization.Serializable

@Serializable(MementoUserSyncStateDataModelMarkerSerializer::class)
data class MementoUserSyncState(
    val configuration: ClientConfiguration = ClientConfiguration(),
    val mementoUser: MementoUser? = null
) : MementoUserSyncStateDataModelMarker
