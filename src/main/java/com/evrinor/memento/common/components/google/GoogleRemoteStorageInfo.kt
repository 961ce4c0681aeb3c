/*
 * Describes one JSON object decoded with kotlinx.serialization, each property bound to its JSON
 * key.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null, so decoding still succeeds when any key is absent.
 */
@Serializable
data class GoogleRemoteStorageInfo(
    @SerialName("canCreateDrives")
    val canCreateDrives: Boolean? = null,
    @SerialName("canCreateTeamDrives")
    val canCreateTeamDrives: Boolean? = null,
    @SerialName("storageQuota")
    val storageQuota: GoogleStorageQuota? = null,
    @SerialName("user")
    val user: GoogleUser? = null,
)
