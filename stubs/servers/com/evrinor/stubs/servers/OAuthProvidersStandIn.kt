// Stands in for the OAuth providers of the cloud storages (Google, Microsoft, Dropbox), plain, in
// memory, at the URLs of the deployment settings (OAuth2ProviderUrls): authorize redirects straight
// back to redirect_uri with a code and the state; the token endpoint exchanges the code (checking
// redirect_uri and the PKCE S256 verifier) and a refresh token for access tokens from
// StubAccessTokens, which the storage stand-ins accept until they expire; the user-info calls (Google userinfo email,
// Microsoft /me userPrincipalName) answer the stand-in account. Dropbox's user info
// (users/get_current_account) is served by DropboxStandIn when its URL lies under the Dropbox API.
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.CloudApiBaseUrls
import com.evrinor.common.deployment.DeploymentSettings
import com.evrinor.common.deployment.OAuth2ProviderUrls
import io.javalin.http.Context
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OAuthProvidersStandIn {
    /** The e-mail of the stand-in account, as the storage stand-ins name it. */
    private val accountEmail = "user@example.test"

    /** Seconds an access token is said to be valid; setting "stubs.oauth.expires.seconds", default 3600. */
    private val expiresInSeconds = DeploymentSettings.getOrNull("stubs.oauth.expires.seconds")?.toLong() ?: 3600L

    /**
     * Seconds a refresh token is valid, as for apps in testing at some providers; setting
     * "stubs.oauth.refresh.expires.seconds", default: until a restart.
     */
    private val refreshExpiresInSeconds = DeploymentSettings.getOrNull("stubs.oauth.refresh.expires.seconds")?.toLong()

    private class Grant(val provider: String, val redirectUri: String, val codeChallenge: String?, val scope: String)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokenExpiry = ConcurrentHashMap<String, Long>()

    private fun encode(value: String) = URLEncoder.encode(value, Charsets.UTF_8)

    private fun Context.json(status: Int, body: JsonObject) {
        status(status).contentType("application/json").result(body.toString())
    }

    private fun Context.oauthError(error: String, description: String) = json(400, buildJsonObject {
        put("error", error)
        put("error_description", description)
    })

    private fun authorize(ctx: Context, provider: String) {
        val redirectUri = ctx.queryParam("redirect_uri")
        // Neither client_id nor client_secret is checked, and any redirect_uri is taken. The real
        // providers reject clients they do not know and redirect URIs that are not registered for
        // them.
        if (redirectUri.isNullOrBlank() || ctx.queryParam("response_type") != "code") {
            ctx.oauthError("invalid_request", "redirect_uri and response_type=code are required")
            return
        }
        // Codes here stay valid until they are used. The providers' codes expire within minutes.
        val code = "stub-code-" + UUID.randomUUID()
        codes[code] = Grant(provider, redirectUri, ctx.queryParam("code_challenge"), ctx.queryParam("scope") ?: "")
        val separator = if ('?' in redirectUri) '&' else '?'
        val state = ctx.queryParam("state")?.let { "&state=${encode(it)}" } ?: ""
        println("[oauth stand-in] $provider authorized client ${ctx.queryParam("client_id")}, redirecting to $redirectUri")
        ctx.redirect("$redirectUri${separator}code=${encode(code)}$state")
    }

    private fun sha256Base64Url(value: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.US_ASCII)))

    /** A new access token for grant, with refreshToken when one is issued. */
    private fun Context.tokens(grant: Grant, refreshToken: String? = null) = json(200, buildJsonObject {
        put("access_token", StubAccessTokens.issue(expiresInSeconds))
        put("token_type", "Bearer")
        put("expires_in", expiresInSeconds)
        refreshToken?.let { put("refresh_token", it) }
        put("scope", grant.scope)
    })

    private fun token(ctx: Context, provider: String) {
        when (ctx.formParam("grant_type")) {
            "authorization_code" -> {
                val grant = ctx.formParam("code")?.let { codes.remove(it) }
                when {
                    grant == null || grant.provider != provider -> ctx.oauthError("invalid_grant", "Unknown or used code")
                    ctx.formParam("redirect_uri") != grant.redirectUri -> ctx.oauthError("invalid_grant", "redirect_uri differs from the authorize request")
                    // code_challenge_method is never read, so only an S256 challenge can match
                    // here. A "plain" challenge, which the providers also accept, always fails.
                    grant.codeChallenge != null && sha256Base64Url(ctx.formParam("code_verifier") ?: "") != grant.codeChallenge ->
                        ctx.oauthError("invalid_grant", "code_verifier does not match code_challenge")
                    else -> {
                        val refreshToken = "stub-refresh-" + UUID.randomUUID()
                        refreshTokens[refreshToken] = grant
                        refreshExpiresInSeconds?.let { refreshTokenExpiry[refreshToken] = System.currentTimeMillis() + it * 1000 }
                        ctx.tokens(grant, refreshToken)
                    }
                }
            }
            "refresh_token" -> {
                val refreshToken = ctx.formParam("refresh_token")
                val grant = refreshToken?.let { refreshTokens[it] }
                if (grant == null || grant.provider != provider || (refreshTokenExpiry[refreshToken] ?: Long.MAX_VALUE) <= System.currentTimeMillis()) {
                    ctx.oauthError("invalid_grant", "Token has been expired or revoked.")
                } else {
                    // Refreshing here never returns a new refresh_token. Microsoft's token
                    // endpoint normally rotates the refresh token on each refresh.
                    ctx.tokens(grant)
                }
            }
            else -> ctx.oauthError("unsupported_grant_type", "grant_type must be authorization_code or refresh_token")
        }
    }

    private fun userInfo(ctx: Context, body: JsonObject) {
        if (StubAccessTokens.isValidBearer(ctx.header("Authorization"))) {
            ctx.json(200, body)
        } else {
            ctx.json(401, buildJsonObject { put("error", "invalid_token") })
        }
    }

    fun register(servers: StandInServers) {
        fun provider(name: String, authorizeUrl: String, tokenUrl: String) {
            val (authorizeServer, authorizePath) = servers.serverFor(authorizeUrl)
            authorizeServer.get(authorizePath) { ctx -> authorize(ctx, name) }
            val (tokenServer, tokenPath) = servers.serverFor(tokenUrl)
            tokenServer.post(tokenPath) { ctx -> token(ctx, name) }
        }
        provider("Google", OAuth2ProviderUrls.googleAuthorizeUrl, OAuth2ProviderUrls.googleTokenUrl)
        provider("Microsoft", OAuth2ProviderUrls.microsoftAuthorizeUrl, OAuth2ProviderUrls.microsoftTokenUrl)
        provider("Dropbox", OAuth2ProviderUrls.dropboxAuthorizeUrl, OAuth2ProviderUrls.dropboxTokenUrl)

        val (googleServer, googlePath) = servers.serverFor(OAuth2ProviderUrls.googleUserInfoUrl)
        googleServer.get(googlePath) { ctx ->
            userInfo(ctx, buildJsonObject {
                put("id", "stand-in-google-user")
                put("email", accountEmail)
                put("verified_email", true)
                put("picture", "")
            })
        }
        val (microsoftServer, microsoftPath) = servers.serverFor(OAuth2ProviderUrls.microsoftUserInfoUrl)
        microsoftServer.get(microsoftPath) { ctx ->
            userInfo(ctx, buildJsonObject {
                put("id", "stand-in-microsoft-user")
                put("displayName", "Stand-in User")
                put("givenName", "Stand-in")
                put("surname", "User")
                put("userPrincipalName", accountEmail)
            })
        }
        if (!OAuth2ProviderUrls.dropboxUserInfoUrl.startsWith(CloudApiBaseUrls.dropboxApiBaseUrl + "/")) {
            val (dropboxServer, dropboxPath) = servers.serverFor(OAuth2ProviderUrls.dropboxUserInfoUrl)
            dropboxServer.post(dropboxPath) { ctx ->
                userInfo(ctx, buildJsonObject {
                    put("account_id", "dbid:stand-in-account")
                    put("email", accountEmail)
                    put("email_verified", true)
                })
            }
        }
    }
}
