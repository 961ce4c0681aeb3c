/*
 * Holds the OAuth2 endpoints of one provider and builds the three requests of an
 * authorization-code flow that uses PKCE. The first is the URL a user opens to get a code. The
 * second is the POST that trades that code for tokens, and the third is the POST that refreshes
 * them. The private constructor means the companion's three presets are the only instances.
 * Callers open getRequestCodeUrl first, then pass the returned code to getExchangeCodeRequest, and
 * later pass the refresh token to getRefreshTokenRequest.
 */
package com.evrinor.common.oauth

import com.evrinor.common.deployment.OAuth2ProviderUrls
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.util.AttributeKey
import kotlinx.serialization.Serializable

@Serializable
/**
 * OAuth2 endpoints and account settings of a single provider, with the requests built against them.
 */
data class OAuth2ProviderConfiguration private constructor(
    val providerName: String,
    val codeRequestUrl: String,
    val codeExchangeAndTokenRefreshUrl: String,
    val userInfoUrl: String,
    val androidAccountType: String,
    val customPort: UInt? = null

) {
    companion object {
        val google = OAuth2ProviderConfiguration(
            providerName = "Google",
            codeRequestUrl = OAuth2ProviderUrls.googleAuthorizeUrl,
            codeExchangeAndTokenRefreshUrl = OAuth2ProviderUrls.googleTokenUrl,
            userInfoUrl = OAuth2ProviderUrls.googleUserInfoUrl,
            androidAccountType = "com.google"
        )
        val microsoft = OAuth2ProviderConfiguration(
            providerName = "Microsoft",
            codeRequestUrl = OAuth2ProviderUrls.microsoftAuthorizeUrl,
            codeExchangeAndTokenRefreshUrl = OAuth2ProviderUrls.microsoftTokenUrl,
            userInfoUrl = OAuth2ProviderUrls.microsoftUserInfoUrl,
            androidAccountType = "com.microsoft.skydrive"
        )

        val dropbox = OAuth2ProviderConfiguration(
            providerName = "Dropbox",
            codeRequestUrl = OAuth2ProviderUrls.dropboxAuthorizeUrl,
            codeExchangeAndTokenRefreshUrl = OAuth2ProviderUrls.dropboxTokenUrl,
            userInfoUrl = OAuth2ProviderUrls.dropboxUserInfoUrl,
            androidAccountType = "",
            customPort = 15000u
        )
    }

    /**
     * Appends the query parameters to codeRequestUrl through URLBuilder, so any query the base URL
     * already carries is kept.
     */
    fun getRequestCodeUrl(
        clientId: String,
        redirectUri: String,
        state: String,
        hashedBase64Challenge: String,
        scope: String,
        clientSecret: String? = null,
        loginHint: String? = null,
        dropboxTokenWorkaround: Boolean = false
    ): Url {
        val url = URLBuilder(codeRequestUrl)

        url.parameters.apply {
            append("client_id", clientId)
            append("scope", scope)
            append("response_type", "code")
            append("state", state)
            append("code_challenge", hashedBase64Challenge)
            // With S256 the provider expects hashedBase64Challenge to be the base64url SHA-256 of
            // the verifier later sent as challenge to getExchangeCodeRequest.
            append("code_challenge_method", "S256")
            append("redirect_uri", redirectUri)

            // Adds this flag only when the caller asks for it, so other providers never receive
            // it.
            if (dropboxTokenWorkaround) {
                append("token_access_type", "offline") //dropbox Specific
            }

            if (loginHint != null) {
                append("login_hint", loginHint)
            }

        }
        return url.build()
    }


    fun getExchangeCodeRequest(
        clientId: String,
        code: String,
        challenge: String,
        redirectUri: String,
        clientSecret: String? = null
    ): HttpRequestBuilder {
        // Returns an unsent builder, so the caller can still add headers before executing it.
        return HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(codeExchangeAndTokenRefreshUrl)
            // FormDataContent sends these pairs as an application/x-www-form-urlencoded body.
            setBody(FormDataContent(ParametersBuilder().apply {
                    append("client_id", clientId)
                    // A null secret leaves the field out entirely, for public clients that rely on
                    // PKCE alone.
                    if (clientSecret != null) {
                        append("client_secret", clientSecret)
                    }
                    append("grant_type", "authorization_code")
                    append("redirect_uri", redirectUri)
                    append("code", code)
                    // This must be the raw verifier behind the earlier challenge, or the provider
                    // rejects the exchange.
                    append("code_verifier", challenge)
                }.build()
            ))
            // Tags the request with a boolean attribute named DontSign that client plugins can
            // read. Nothing shown here reads it.
            attributes.put(AttributeKey<Boolean>("DontSign"), true)
        }
    }

    /**
     * Posts to the same endpoint as the code exchange; only grant_type and the token field tell
     * the two requests apart.
     */
    fun getRefreshTokenRequest(
        clientId: String,
        refreshToken: String,
        clientSecret: String? = null
    ): HttpRequestBuilder {
        return HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(codeExchangeAndTokenRefreshUrl)
            setBody(FormDataContent(ParametersBuilder().apply {
                append("client_id", clientId)
                if (clientSecret != null) {
                    append("client_secret", clientSecret)
                }
                append("refresh_token", refreshToken)
                append("grant_type", "refresh_token")
            }.build())
            )
            attributes.put(AttributeKey<Boolean>("DontSign"), true)
        }
    }

}
