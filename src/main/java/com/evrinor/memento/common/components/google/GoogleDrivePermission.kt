/*
 * Models one Google Drive permission entry for kotlinx.serialization, with every property
 * nullable.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleDrivePermission(
    val deleted: Boolean?,
    val displayName: String?,
    val emailAddress: String?,
    val id: String?,
    val kind: String?,
    val pendingOwner: Boolean?,
    val photoLink: String?,
    val role: String?,
    val type: String?
)
