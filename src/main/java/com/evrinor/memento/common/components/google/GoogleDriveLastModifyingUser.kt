/*
 * Serializable user record: name, email, kind, permission id, photo link and self flag, each
 * nullable.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleDriveLastModifyingUser(
    val displayName: String?,
    val emailAddress: String?,
    val kind: String?,
    val me: Boolean?,
    val permissionId: String?,
    val photoLink: String?
)
