package com.evrinor.common.oauth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.port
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
    /**
     * The constructor is private, so providers are obtained from these predefined instances.
     */
    companion object {
        val google = OAuth2ProviderConfiguration(
            providerName = "Google",
            codeRequestUrl = "https://accounts.google.com/o/oauth2/v2/auth",
            codeExchangeAndTokenRefreshUrl = "https://oauth2.googleapis.com/token",
            userInfoUrl = "https://www.googleapis.com/oauth2/v1/userinfo",
            androidAccountType = "com.google"
        )
        val microsoft = OAuth2ProviderConfiguration(
            providerName = "Microsoft",
            codeRequestUrl = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
            codeExchangeAndTokenRefreshUrl = "https://login.microsoftonline.com/common/oauth2/v2.0/token",
            userInfoUrl = "https://graph.microsoft.com/v1.0/me",
            androidAccountType = "com.microsoft.skydrive"
        )

        val dropbox = OAuth2ProviderConfiguration(
            providerName = "Dropbox",
            codeRequestUrl = "https://www.dropbox.com/oauth2/authorize",
            codeExchangeAndTokenRefreshUrl = "https://api.dropboxapi.com/oauth2/token",
            userInfoUrl = "https://api.dropboxapi.com/2/users/get_current_account",
            androidAccountType = "",
            customPort = 15000u
        )
    }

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
            // S256 declares that hashedBase64Challenge is already the base64url SHA-256 of the
            // verifier. A plain verifier passed here would fail the later exchange.
            append("code_challenge_method", "S256")
            append("redirect_uri", redirectUri)

            // Adds token_access_type=offline so Dropbox issues a refresh token. Without this flag
            // the parameter is not sent at all.
            if (dropboxTokenWorkaround) {
                append("token_access_type", "offline") //dropbox Specific
            }

            // A null hint leaves login_hint out of the URL entirely rather than sending an empty
            // value.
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
        return HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(codeExchangeAndTokenRefreshUrl)
            // FormDataContent encodes the body as application/x-www-form-urlencoded, the form
            // expected by OAuth2 token endpoints.
            setBody(FormDataContent(ParametersBuilder().apply {
                    append("client_id", clientId)
                    // Sent only when given, so clients without a secret post just client_id.
                    if (clientSecret != null) {
                        append("client_secret", clientSecret)
                    }
                    append("grant_type", "authorization_code")
                    append("redirect_uri", redirectUri)
                    append("code", code)
                    // PKCE verifier sent in plain form. Its base64url SHA-256 must equal the
                    // hashedBase64Challenge given to getRequestCodeUrl, or the provider rejects
                    // the exchange.
                    append("code_verifier", challenge)
                }.build()
            ))
            // Set after url(), so it overrides any port taken from the URL string. customPort is
            // not applied to this request.
            port = 443
            // AttributeKey matches by name, so any code checking this flag must use the exact name
            // "DontSign".
            attributes[AttributeKey<Boolean>("DontSign")] = true
        }
    }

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
            // Same port override as in the code exchange request. It comes after url() so the URL
            // cannot change it.
            port = 443
            attributes[AttributeKey<Boolean>("DontSign")] = true
        }
    }

}
