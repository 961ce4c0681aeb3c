package com.evrinor.common.oauth

import com.evrinor.common.model.AuthorizationAndRefreshToken

class FakeOauth2Client : OAuth2Client {
    /**
     * isTokenShareable defaults to false through the interface, since an override cannot restate a
     * default.
     */
    override suspend fun requestToken(
        username: String?,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters,
        isTokenShareable: Boolean,
    ): AuthorizationAndRefreshToken {
        TODO("not implemented yet")
    }

    override suspend fun refreshToken(
        tokenPair: AuthorizationAndRefreshToken,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters,
    ): AuthorizationAndRefreshToken {
        TODO("not implemented yet")
    }

    override suspend fun revokeToken(tokenPair: AuthorizationAndRefreshToken) {
        TODO("not implemented yet")
    }
}
