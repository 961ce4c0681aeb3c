package com.evrinor.common.oauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Token endpoint answer to a refresh token grant.
 */
@Serializable
data class OAuth2RefreshResponse(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("expires_in")
    val expiresIn: Long
)
