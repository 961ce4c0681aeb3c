/*
 * Serializable ticket permission values, FULL or WEB, stored by enum name.
 */
package com.evrinor.common.model.crypto

import kotlinx.serialization.Serializable

@Serializable
enum class EvriNorIdentityTicketPermissions {
    FULL,
    WEB
}
