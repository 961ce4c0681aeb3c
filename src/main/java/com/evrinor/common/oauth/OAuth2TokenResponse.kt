package com.evrinor.common.oauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Token endpoint answer to the authorization code exchange.
 */
@Serializable
data class OAuth2TokenResponse(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String? = null,
    @SerialName("expires_in")
    val expiresIn: Long,
    @SerialName("scope")
    val scope: String = ""
)
