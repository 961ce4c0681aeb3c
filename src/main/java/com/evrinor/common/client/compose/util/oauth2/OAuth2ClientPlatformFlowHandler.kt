/*
 * Runs the desktop side of an OAuth2 authorization-code flow. It starts a localhost receiver
 * server, points the request's redirect_uri at that server's port, opens the URL in the system
 * browser, and suspends until the server reports a code or an error. A Mutex created locked serves
 * as a one-shot signal between the server callbacks and the suspended caller. Captured local
 * variables carry the result across. The handler keeps the last server it started so the next
 * request can stop it first, and platform token refresh always returns null.
 */
package com.evrinor.common.client.compose.util.oauth2

import com.evrinor.common.CouldntBindPort
import com.evrinor.common.InvalidResponseFromOAuthServer
import com.evrinor.common.SimpleLocalhostTokenReceiverServerJavalin
import com.evrinor.common.TokenReceiverServerErrors
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.oauth.CodeOrToken
import com.evrinor.common.oauth.OAuth2FlowHandler

import io.ktor.http.URLBuilder
import io.ktor.http.Url

import java.awt.Desktop
import java.net.URI

import kotlinx.coroutines.sync.Mutex

class OAuth2ClientPlatformFlowHandler : OAuth2FlowHandler {

    /**
     * Server from the most recent request; it is replaced on each call and stopped at the start of
     * the next one.
     */
    var lastServerRequested: SimpleLocalhostTokenReceiverServerJavalin? = null

    override suspend fun requestCodeAndHandleFlow(
        url: Url,
        expectedState: String,
        username: String?,
        scopes: String,
        androidAccountType: String,
        isTokenShareable: Boolean,
        customPort: UInt?
    ): CodeOrToken {

        // Created already locked, so the lock() below suspends until a server callback unlocks it.
        val lock: Mutex = Mutex(true)
        println("Preparing platform redirect")
        if (lastServerRequested != null) {
            println("Stopping previous server if necessary")
            lastServerRequested!!.stopServer()
            lastServerRequested = null
        }
        var codeContainer: String? = null
        var portContainer: Int? = null
        var failureContainer: TokenReceiverServerErrors? = null

        val simpleLocalhostTokenReceiverServerJavalin =
            SimpleLocalhostTokenReceiverServerJavalin(
                expectedState,
                customPort,
                { respondedCode, respondedPort ->
                    println("Code ${respondedCode} ${respondedPort}")
                    // Both values are stored before unlock, so the resumed caller sees them.
                    codeContainer = respondedCode
                    portContainer = respondedPort
                    lock.unlock()
                },
                { exception ->
                    when (exception) {
                        is CouldntBindPort -> {
                            println("Couldn't bind port")
                        }
                        is InvalidResponseFromOAuthServer -> {
                            println("Invalid response from OAuth server")
                        }
                    }
                    // Failures also unlock, so the waiting caller resumes and throws the failure.
                    failureContainer = exception
                    lock.unlock()

                },
            )
        lastServerRequested = simpleLocalhostTokenReceiverServerJavalin
        val currentPort = simpleLocalhostTokenReceiverServerJavalin.listen()

        println("Port $currentPort")
        println("Oauth request url $url")

        val modifiedUrl = URLBuilder(url)

        val currentRedirect = modifiedUrl.parameters["redirect_uri"]
        modifiedUrl.parameters["redirect_uri"] = "http://$currentRedirect:$currentPort"
        val modifiedUrlString = modifiedUrl.buildString()
        val desktop = Desktop.getDesktop()
        desktop.browse(URI(modifiedUrlString))

        // Waits until one of the server callbacks releases the lock
        lock.lock()
        // An error reported by the server is rethrown here instead of returning a result.
        failureContainer?.let { throw it }
        return CodeOrToken(codeContainer!!, portContainer!!)
    }

    override suspend fun platformRefreshToken(oldToken: AuthorizationAndRefreshToken): AuthorizationAndRefreshToken? {
        return null
    }
}
