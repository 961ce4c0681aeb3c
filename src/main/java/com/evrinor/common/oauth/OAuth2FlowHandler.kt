package com.evrinor.common.oauth

import com.evrinor.common.model.AuthorizationAndRefreshToken
import io.ktor.http.Url
import java.io.IOException
import java.net.URISyntaxException

/**
 * Flow result is a CodeOrToken, so handling either a code with its port or a finished Android
 * token is left to the caller.
 */
interface OAuth2FlowHandler {

    /**
     * Request oauth2 authorization code and exchange it for oauth2 token
     */
    @Throws(IOException::class, URISyntaxException::class)
    suspend fun requestCodeAndHandleFlow(
        url: Url,
        expectedState: String,
        username: String?,
        scopes: String,
        androidAccountType: String,
        isTokenShareable: Boolean,
        customPort: UInt? = null
    ): CodeOrToken

    /**
     * Refresh the token using platform based logic
     */
    suspend fun platformRefreshToken(oldToken: AuthorizationAndRefreshToken): AuthorizationAndRefreshToken?

    class TokenRefreshFailedAndroidActionRequired: Exception("Refresh failed, user action required (Android exception)")

}
