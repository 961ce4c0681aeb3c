package com.evrinor.common.model.user

import kotlinx.serialization.Serializable

/**
 * Kinds of additional information kept about a user
 */
@Serializable
enum class AdditionalInformationType {
    /**
     * Values are serialized by name, so renaming one breaks already encoded data.
     */
    NOTE, USER_LOCKED, USER_BANNED
}
