package com.evrinor.common.oauth

/**
 * Client registration of the application at one OAuth2 provider.
 */
data class OAuth2ProviderParameters(
    val clientId: String,
    val clientSecret: String? = null,
    val scope: String,
    val redirectUri: String
)
