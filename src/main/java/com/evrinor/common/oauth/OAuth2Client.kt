package com.evrinor.common.oauth

import com.evrinor.common.model.AuthorizationAndRefreshToken
import java.io.IOException
import java.net.URISyntaxException

interface OAuth2Client {

    /**
     * Carries no message or cause, so the exception type alone signals the scope problem.
     */
    class InvalidScopeException : RuntimeException()

    /**
     * Request a token pair for future use.
     */
    @Throws(IOException::class, URISyntaxException::class)
    suspend fun requestToken(
        username: String?,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters,
        isTokenShareable: Boolean = false
    ): com.evrinor.common.model.AuthorizationAndRefreshToken

    /**
     * Refresh access token from OAuth 2 authorization server using refresh token
     */
    suspend fun refreshToken(
        tokenPair: AuthorizationAndRefreshToken,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters,
    ): AuthorizationAndRefreshToken

    /**
     * Revoke access and refresh tokens from OAuth 2 authorization server
     */
    suspend fun revokeToken(
        tokenPair: AuthorizationAndRefreshToken,
    )



}
