/*
 * Runs an OAuth2 authorization-code login with a PKCE-style verifier and challenge, plus token
 * refresh, against a provider configuration and per-app parameters. requestToken makes a verifier,
 * challenge and state, hands the authorization URL to the flow handler, and gets back either a
 * ready platform token or a code with a local port. A code is exchanged over the shared
 * HttpClient, and the provider's user-info endpoint is then called with the new access token.
 * refreshToken asks the flow handler first and falls back to the provider's refresh endpoint.
 */
package com.evrinor.common.oauth

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.oauth.userinfo.DropboxTeamUnpairedAccountInfo
import com.evrinor.common.oauth.userinfo.GoogleUserInfo
import com.evrinor.common.oauth.userinfo.MicrosoftUserInfo
import com.evrinor.common.oauth.userinfo.UserInfo
import com.evrinor.crypto.ppe.random.CryptoRandom
import com.evrinor.kotlin.crypto.hash.Hash
import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.kotlin.crypto.util.LibsodiumUtil
import com.evrinor.utils.Platform
import com.evrinor.utils.PlatformInformation
import com.evrinor.utils.conversion.encodeToUByteArray
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.port
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.content.NullBody
import io.ktor.util.AttributeKey

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock

/**
 * The flow handler drives the browser or platform account step and can also refresh platform-held
 * tokens; the HttpClient sends every token, refresh and user-info request.
 */
class Oauth2ClientImpl(
    val oauth2BrowserFlowHandler: OAuth2FlowHandler,
    val httpClient: HttpClient
) : OAuth2Client {
    val logger: Logger = LoggerFactory.createLogger("OAuth2Client")
    /**
     * 128 random bytes encode to 171 URL-safe unpadded characters, so the slice keeps the first
     * 128 of them.
     */
    private fun getRandomVerifier(): String {
        //Takes random 128 bytes and converts it to base64 url safe encoding
        //The encoded string is then cut to its first 128 characters
        val verifier = LibsodiumUtil.toBase64(CryptoRandom.getUBytes(128), Base64Variants.URLSAFE_NO_PADDING).slice(0..127)
        return verifier
    }

    override suspend fun requestToken(
        username: String?,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters,
        isTokenShareable: Boolean
    ): AuthorizationAndRefreshToken {
        val verifier = getRandomVerifier()
        // The challenge is the SHA-256 of the verifier's bytes in URL-safe unpadded Base64; only
        // the verifier itself is sent later, in the code exchange.
        val challenge = LibsodiumUtil.toBase64(Hash.sha256(verifier.encodeToUByteArray()), Base64Variants.URLSAFE_NO_PADDING)
        // 64 random bytes give an 86-character state, which the flow handler receives so it can
        // match it against the redirect.
        val state = LibsodiumRandom.buf(64).toBase64String(Base64Variants.URLSAFE_NO_PADDING)
        logger.debug("Challenge: $challenge")
        logger.debug("providerName ${providerConfiguration.providerName}")
        // Only the provider named exactly "Dropbox" gets the fixed port 15000; the URL builder is
        // told just whether a port is fixed, while the flow handler gets the port value.
        val customPort: UInt? = if (providerConfiguration.providerName == "Dropbox") 15000u else null
        val codeRequestUrl = providerConfiguration.getRequestCodeUrl(
            providerParameters.clientId,
            providerParameters.redirectUri,
            state,
            challenge,
            providerParameters.scope,
            providerParameters.clientSecret,
            username,
            customPort != null
        )
        // The result holds either a token obtained by the platform or an authorization code
        // together with the port that received it.
        val codeOrToken = oauth2BrowserFlowHandler.requestCodeAndHandleFlow(
            codeRequestUrl,
            state,
            username,
            providerParameters.scope,
            providerConfiguration.androidAccountType,
            isTokenShareable,
            customPort
        )
        // A platform token skips the code exchange; it carries no refresh token and, without an
        // expiry, is treated as valid for one hour from now.
        codeOrToken.token?.let {
            return AuthorizationAndRefreshToken(
                token = it.token,
                refreshToken = null,
                expiresAt = it.expiresAt ?: Clock.System.now().plus(1.toDuration(DurationUnit.HOURS)),
                owner = it.accountName,
                scopes = providerParameters.scope,
                isAndroidAccountManagerToken = true,
                androidTokenAccountType = it.accountType
            )
        }

        if (!isTokenShareable) {
            val isJvm = PlatformInformation.currentPlatform == Platform.JVM
            val tokenExchangeRequest = providerConfiguration.getExchangeCodeRequest(
                providerParameters.clientId,
                codeOrToken.code!!,
                verifier,
                if (isJvm) {
                    "http://${providerParameters.redirectUri}:${codeOrToken.port}"
                } else {
                    providerParameters.redirectUri
                },
                providerParameters.clientSecret
            )

            val tokenResponse = httpClient.request(tokenExchangeRequest)
            // The response body is decoded as OAuth2TokenResponse, and the scopes it grants must
            // cover the provider's required set before any user info is fetched.
            val exchangeResult = tokenResponse.body<OAuth2TokenResponse>()
            //Validate scopes
            when (providerConfiguration.providerName) {
                "Dropbox" -> {
                    "files.metadata.write files.content.read files.content.write sharing.write account_info.read files.metadata.read sharing.read".split(" ").forEach {
                        // Each required scope is matched as a substring of the lowercased granted
                        // list, so "Files.ReadWrite.All User.Read" passes the Microsoft check.
                        if (!exchangeResult.scope.lowercase().contains(it)) {
                            println("Missing $it, scopes granted ${exchangeResult.scope}")
                            throw OAuth2Client.InvalidScopeException()
                        }
                    }
                }

                "Microsoft" -> {
                    "files.readwrite.all user.read".split(" ").forEach {
                        if (!exchangeResult.scope.lowercase().contains(it)) {
                            println("Missing $it, scopes granted ${exchangeResult.scope}")
                            throw OAuth2Client.InvalidScopeException()
                        }
                    }
                }

                "Google" -> {
                    "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/userinfo.email".split(" ").forEach {
                        if (!exchangeResult.scope.lowercase().contains(it)) {
                            throw OAuth2Client.InvalidScopeException()
                        }
                    }
                }

                else -> throw RuntimeException("Unsupported userinfo provider")
            }
            //non-shareable request path
            val userInfoRequest = if (providerConfiguration.providerName == "Dropbox") {
                // Dropbox's user-info call is a POST with a JSON content type and an empty body;
                // the other providers use a plain GET.
                HttpRequestBuilder().apply {
                    url(providerConfiguration.userInfoUrl)
                    header("Authorization", "Bearer ${exchangeResult.accessToken}")
                    contentType(ContentType.Application.Json)
                    attributes.put(AttributeKey("DontSign"), true)
                    setBody(NullBody)
                    method = HttpMethod.Post
                }
            } else {
                HttpRequestBuilder().apply {
                    url(providerConfiguration.userInfoUrl)
                    header("Authorization", "Bearer ${exchangeResult.accessToken}")
                    attributes.put(AttributeKey("DontSign"), true)
                    method = HttpMethod.Get
                }
            }
            val userInfo = httpClient.request(userInfoRequest)
            // The user-info body is decoded into the provider's own type, and only getUsername
            // from it is used, as the token owner.
            val userInfoResponse: UserInfo = when (providerConfiguration.providerName) {
                "Dropbox" -> {
                    userInfo.body<DropboxTeamUnpairedAccountInfo>()
                }

                "Microsoft" -> {
                    userInfo.body<MicrosoftUserInfo>()
                }

                "Google" -> {
                    userInfo.body<GoogleUserInfo>()
                }

                else -> throw RuntimeException("Unsupported userinfo provider")
            }
            println("User info $userInfo")
            // Expiry is the current time plus expiresIn seconds, so 3600 gives one hour from now.
            return AuthorizationAndRefreshToken(
                token = exchangeResult.accessToken,
                refreshToken = exchangeResult.refreshToken,
                expiresAt = Clock.System.now().plus(exchangeResult.expiresIn.toDuration(DurationUnit.SECONDS)),
                owner = userInfoResponse.getUsername()
            )
        } else {
            val tokenRequest = providerConfiguration.getExchangeCodeRequest(
                providerParameters.clientId,
                codeOrToken.code!!,
                verifier,
                "http://${providerParameters.redirectUri}:${codeOrToken.port}",
                providerParameters.clientSecret
            )
            println("Shareable token request. Port ${tokenRequest.port}")
            val tokenResponse = httpClient.request(tokenRequest)
            val exchangeResult = tokenResponse.body<OAuth2TokenResponse>()
            logger.debug("Got token")
            // Here the Dropbox POST gets no content type or body, and the user-info response is
            // never decoded, so no owner is set on the returned token.
            val userInfoRequest = if (providerConfiguration.providerName == "Dropbox") {
                HttpRequestBuilder().apply {
                    url(providerConfiguration.userInfoUrl)
                    header("Authorization", "Bearer ${exchangeResult.accessToken}")
                    attributes.put(AttributeKey("DontSign"), true)
                    method = HttpMethod.Post
                }
            } else {
                HttpRequestBuilder().apply {
                    url(providerConfiguration.userInfoUrl)
                    header("Authorization", "Bearer ${exchangeResult.accessToken}")
                    attributes.put(AttributeKey("DontSign"), true)
                    method = HttpMethod.Get
                }
            }
            val userInfo = httpClient.request(userInfoRequest)
            println("User info $userInfo")

            // Unlike the non-shareable path, no owner or scopes are passed here.
            return AuthorizationAndRefreshToken(
                token = exchangeResult.accessToken,
                refreshToken = exchangeResult.refreshToken,
                expiresAt = Clock.System.now().plus(exchangeResult.expiresIn.toDuration(DurationUnit.SECONDS))
            )
        }
    }

    /**
     * A non-null token from the flow handler is returned as is, with no request to the provider.
     */
    override suspend fun refreshToken(
        oldToken: AuthorizationAndRefreshToken,
        providerConfiguration: OAuth2ProviderConfiguration,
        providerParameters: OAuth2ProviderParameters
    ): AuthorizationAndRefreshToken {
        val platformToken = oauth2BrowserFlowHandler.platformRefreshToken(oldToken)
        if (platformToken != null) {
            return platformToken
        } else {
            // A null refresh token on the old token throws at the non-null assertion, before any
            // request is made.
            val refreshTokenRequest = providerConfiguration.getRefreshTokenRequest(
                providerParameters.clientId,
                oldToken.refreshToken!!,
                providerParameters.clientSecret
            )
            val tokenResponse = httpClient.request(refreshTokenRequest)
            val exchangeResult = tokenResponse.body<OAuth2RefreshResponse>()
            // copy keeps the refresh token, owner and other fields, and replaces only the access
            // token and an expiry computed from expiresIn seconds.
            return oldToken.copy(
                token = exchangeResult.accessToken,
                expiresAt = Clock.System.now().plus(exchangeResult.expiresIn.toDuration(DurationUnit.SECONDS))
            )
        }
    }

    override suspend fun revokeToken(tokenPair: AuthorizationAndRefreshToken) {
        TODO("not implemented yet")
    }
}
