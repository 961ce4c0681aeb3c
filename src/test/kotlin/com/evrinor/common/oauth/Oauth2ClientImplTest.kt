/*
 * Runs the OAuth2 client end to end against a provider served by Javalin on 127.0.0.1. The
 * companion starts that provider once and points the Google and Microsoft configuration URLs at it
 * through system properties, before any configuration is read. On each request the client builds
 * the authorize URL, and the flow handler fetches it with redirects on. The provider then
 * redirects to a localhost receiver with a code and state. The client exchanges that code with the
 * PKCE verifier and fetches user info. The mutable companion fields steer the provider per test
 * and are reset before each one.
 */
package com.evrinor.common.oauth

import com.evrinor.common.InvalidResponseFromOAuthServer
import com.evrinor.common.SimpleLocalhostTokenReceiverServerJavalin
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.crypto.ppe.CryptoInitializer
import io.javalin.Javalin
import io.javalin.http.HttpStatus
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterAll
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

/**
 * The client against an in-test provider on 127.0.0.1: a "browser" follows the authorize URL, the
 * provider redirects to the real localhost receiver, the code is exchanged with the PKCE verifier.
 */
class Oauth2ClientImplTest {
    /**
     * expectSuccess makes any non-2xx answer throw, which is how the provider's BAD_REQUEST and
     * UNAUTHORIZED branches turn into failures.
     */
    private val httpClient = HttpClient(CIO) {
        expectSuccess = true
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }

    /** Stands where the desktop flow handler opens the browser: the URL is fetched and redirects are followed. */
    private val browserFlowHandler = object : OAuth2FlowHandler {
        override suspend fun requestCodeAndHandleFlow(
            url: Url, expectedState: String, username: String?, scopes: String,
            androidAccountType: String, isTokenShareable: Boolean, customPort: UInt?
        ): CodeOrToken {
            // Completed by the receiver's callbacks, either with the code and port or with the
            // receiver's error.
            val result = CompletableDeferred<CodeOrToken>()
            val receiver = SimpleLocalhostTokenReceiverServerJavalin(expectedState, customPort,
                { code, port -> result.complete(CodeOrToken(code, port)) },
                { error -> result.completeExceptionally(error) })
            // listen returns the port it bound, and that port goes into the redirect URI.
            val port = receiver.listen()
            val browserUrl = URLBuilder(url).apply {
                parameters["redirect_uri"] = "http://${parameters["redirect_uri"]}:$port"
            }.buildString()
            // A blocking JDK client acts as the browser: following redirects carries the request
            // from /authorize to the receiver.
            java.net.http.HttpClient.newBuilder().followRedirects(java.net.http.HttpClient.Redirect.NORMAL).build()
                .send(HttpRequest.newBuilder(URI(browserUrl)).build(), HttpResponse.BodyHandlers.ofString())
            // stopServer in finally frees the port whether await returns a code or throws.
            try {
                return result.await()
            } finally {
                receiver.stopServer()
            }
        }

        // Returning null offers no platform refresh, and the refresh test shows the new token then
        // comes from the provider's token endpoint.
        override suspend fun platformRefreshToken(oldToken: AuthorizationAndRefreshToken): AuthorizationAndRefreshToken? = null
    }

    private val client = Oauth2ClientImpl(browserFlowHandler, httpClient)

    @BeforeTest
    fun reset() {
        // The companion state is shared by every test in the class, so each test starts with no
        // issued codes, the real state echoed back, and the full Google scope granted.
        issued.clear()
        redirectState = null
        grantedScope = GOOGLE_SCOPE
    }

    @AfterTest
    fun stop() = httpClient.close()

    private fun request(configuration: OAuth2ProviderConfiguration, scope: String) = runBlocking {
        // Blocks the test thread on the suspend call; the fourth parameter is the redirect host
        // that the flow handler expands.
        client.requestToken(null, configuration, OAuth2ProviderParameters("client-1", "secret-1", scope, "127.0.0.1"))
    }

    @Test
    fun `code is exchanged with the PKCE verifier and the account is named by user info`() {
        val token = request(OAuth2ProviderConfiguration.google, GOOGLE_SCOPE)
        assertEquals("access-1", token.token)
        assertEquals("refresh-1", token.refreshToken)
        assertEquals("user@example.test", token.owner)
        // The provider answers expires_in 3600, so a correct expiry lies in the future.
        assertTrue(token.expiresAt > Clock.System.now())
    }

    @Test
    fun `a redirect with another state is refused`() {
        redirectState = "forged"
        // The provider echoes "forged" instead of the client's state, and the flow must reject the
        // redirect.
        assertFailsWith<InvalidResponseFromOAuthServer> { request(OAuth2ProviderConfiguration.google, GOOGLE_SCOPE) }
    }

    @Test
    fun `a token lacking a scope the provider needs is refused`() {
        // The requested Microsoft scope includes files.readwrite.all but the granted scope does
        // not, so the scope check must throw.
        grantedScope = "User.Read offline_access"
        assertFailsWith<OAuth2Client.InvalidScopeException> {
            request(OAuth2ProviderConfiguration.microsoft, "files.readwrite.all offline_access user.read")
        }
    }

    @Test
    fun `refresh replaces the access token and keeps the rest`() {
        val old = AuthorizationAndRefreshToken("access-1", "refresh-1", Clock.System.now(), owner = "user@example.test")
        val parameters = OAuth2ProviderParameters("client-1", "secret-1", GOOGLE_SCOPE, "127.0.0.1")
        val refreshed = runBlocking { client.refreshToken(old, OAuth2ProviderConfiguration.google, parameters) }
        // Only the token and expiresAt may change. The refresh token and owner come from old,
        // since the provider's refresh answer has no refresh_token.
        assertEquals(old.copy(token = "access-2", expiresAt = refreshed.expiresAt), refreshed)
        assertTrue(refreshed.expiresAt > old.expiresAt)
    }

    companion object {
        /**
         * Also the granted scope by default, so the Google scope check passes.
         */
        private const val GOOGLE_SCOPE = "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/userinfo.email"

        /**
         * Written by /authorize and read by /token. Only one code is ever issued, so each
         * authorize overwrites the previous challenge.
         */
        private val issued = mutableMapOf<String, String>() // code -> code_challenge
        private var redirectState: String? = null // a state the provider sends back instead of the real one
        private var grantedScope = GOOGLE_SCOPE

        // One provider for the class: the provider configurations read their URLs once.
        private val provider: Javalin = Javalin.create()
            .get("/{p}/authorize") { ctx ->
                assertEquals("S256", ctx.queryParam("code_challenge_method"))
                // Stores the client's challenge under the single code; the token handler
                // recomputes the challenge from the verifier and compares.
                issued["code-1"] = ctx.queryParam("code_challenge")!!
                // Redirects to the receiver with the code and either the client's own state or the
                // override a test has set.
                ctx.redirect("${ctx.queryParam("redirect_uri")}?code=code-1&state=${redirectState ?: ctx.queryParam("state")}", HttpStatus.FOUND)
            }
            .post("/{p}/token") { ctx ->
                if (ctx.formParam("grant_type") == "refresh_token") {
                    // Only the refresh token issued by the code grant is accepted; anything else
                    // gets 400, which expectSuccess turns into an exception.
                    if (ctx.formParam("refresh_token") != "refresh-1") ctx.status(HttpStatus.BAD_REQUEST)
                    else ctx.contentType("application/json").result("""{"access_token":"access-2","expires_in":3600,"token_type":"Bearer"}""")
                    // Ends the handler so that the code-grant branch below is not reached.
                    return@post
                }
                // Recomputes the S256 challenge as unpadded base64url of SHA-256 over the
                // verifier's bytes; it must equal what /authorize stored.
                val challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(ctx.formParam("code_verifier")!!.toByteArray()))
                // An unknown code looks up null and never matches, so it also gets 400.
                if (issued[ctx.formParam("code")] != challenge) ctx.status(HttpStatus.BAD_REQUEST)
                else ctx.contentType("application/json")
                    .result("""{"access_token":"access-1","refresh_token":"refresh-1","expires_in":3600,"scope":"$grantedScope"}""")
            }
            .get("/{p}/userinfo") { ctx ->
                if (ctx.header("Authorization") != "Bearer access-1") ctx.status(HttpStatus.UNAUTHORIZED)
                else ctx.contentType("application/json").result("""{"email":"user@example.test","userPrincipalName":"user@example.test"}""")
            }
            .start("127.0.0.1", 0)

        /**
         * Runs at class load after provider has started, since the port is only known then; the
         * properties must exist before any configuration reads its URLs.
         */
        init {
            // The provider URLs are deployment settings; a system property overrides the TEST file.
            for (p in listOf("google", "microsoft")) {
                // Starting on port 0 let the OS pick a free port, which is read back here.
                System.setProperty("oauth.$p.authorize.url", "http://127.0.0.1:${provider.port()}/$p/authorize")
                System.setProperty("oauth.$p.token.url", "http://127.0.0.1:${provider.port()}/$p/token")
                System.setProperty("oauth.$p.userinfo.url", "http://127.0.0.1:${provider.port()}/$p/userinfo")
            }
            // Initialized once for the class rather than before each test.
            runBlocking { CryptoInitializer.initialize(Json { ignoreUnknownKeys = true }) }
        }

        @JvmStatic
        @AfterAll
        fun stopProvider() {
            // JUnit needs a static method for @AfterAll, hence @JvmStatic on the companion
            // function.
            provider.stop()
        }
    }
}
