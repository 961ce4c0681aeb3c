/*
 * Runs a one-shot HTTP server on the loopback address to receive a redirect that carries state and
 * code query parameters. listen binds a random port, registers a handler for every path and starts
 * the server, returning the port or -1. The handler parses the query, checks state against
 * expectedState and passes the code and port to onSuccess or an error to onFailure. It then
 * replies with plain text and stops the server. The handler and stopServer share serverListening,
 * and both callbacks run through runBlocking on the calling thread.
 */
package com.evrinor.common

import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.random.Random
import kotlin.random.nextInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class SimpleLocalhostTokenReceiverServer(
    val expectedState: String,
    val onSuccess: suspend (String, Int) -> Unit = { _, _ ->  },
    val onFailure: suspend (TokenReceiverServerErrors) -> Unit
) {

    val logger: Logger = LoggerFactory.createLogger("OAuthReceiverLogger")

    val coroutineScope = CoroutineScope(Dispatchers.Default)

    private lateinit var server: HttpServer

    private var serverCreated = false

    private var serverListening = false

    // Counts failed binds only; listen gives up after 10.
    private var portAttemptCount = 0

    // Stays -1 until listen picks a port; if every bind fails it keeps the last port tried, though
    // listen returns -1.
    var port = -1

    // A missing key reports failure twice, because map[key] is then null and also differs from
    // expectedValue.
    private fun expectParam(map: Map<String, String>, key: String, expectedValue: String) {
        if (!map.containsKey(key)) {
            runBlocking {
                onFailure(InvalidResponseFromOAuthServer())
            }

        }
        if (expectedValue != map[key]) {
            runBlocking {
                onFailure(InvalidResponseFromOAuthServer())
            }

        }
    }

    fun stopServer() {
        logger.debug("Stopping server $port")
        // The request handler clears serverListening after replying, so calling this after the
        // first request only logs.
        if (serverListening) {
            server.stop(0)
            serverListening = false
            logger.debug("Server stopped")
        } else {
            logger.debug("Server not listening")
        }

    }

    fun listen(): Int {
        while (!serverCreated && portAttemptCount < 10) {
            // The range excludes 65536, so ports run from 1025 to 65535.
            port = Random.nextInt(1025 until 65536)
            logger.debug("Creating redirect receiver server $port $portAttemptCount")
            try {
                // A backlog of 0 means the system default.
                server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
                serverCreated = true
                logger.debug("Server created")
            } catch (bindException: BindException) {
                portAttemptCount += 1
                logger.debug("Couldn't listen on port $port")
            }
        }
        if (!serverCreated) {
            runBlocking {
                onFailure(CouldntBindPort())
            }

            return -1
        }

        // The path "/" matches every request path, so any path is handled.
        server.createContext("/") { httpExchange ->


            val request = httpExchange.requestURI
            val query = request.query
            // Only the path is logged; the query carries the authorization code
            logger.debug("Request ${request.path}")
            // Query is split on "&" then "=" without URL-decoding; a pair lacking "=" gets an
            // empty value, and a null query is treated as empty.
            val params = (query ?: "").split("&")
            val paramPairs = params
                .map {
                    val paramArray = it.split("=")

                    // For "code=a=b", the split gives ["code","a","b"] and keeps "a", dropping the
                    // rest.
                    paramArray[0] to paramArray.getOrElse(1) { "" }
                }
            // If a key appears more than once, the last pair wins.
            val paramMap = paramPairs.toMap()

            expectParam(paramMap, "state", expectedState)

            // When state matches but code is absent, onFailure runs instead of onSuccess.
            if (paramMap["state"] == expectedState) {
                runBlocking {
                    val code = paramMap["code"]
                    if (code != null) onSuccess(code, port) else onFailure(InvalidResponseFromOAuthServer())
                }
            }
            val response = "You can close this tab now and return to Memento application"
            httpExchange.responseHeaders.add("Content-Type", "text/plain; charset=UTF-8")
            val responseInBytes = response.encodeToByteArray()
            httpExchange.sendResponseHeaders(200, responseInBytes.size.toLong())
            httpExchange.responseBody.write(responseInBytes)
            httpExchange.responseBody.close()
            // The server stops after its first request, whatever the outcome.
            serverListening = false
            logger.debug("Oauth server stopping")
            server.stop(0)

        }
        logger.debug("Starting server")
        serverListening = true
        server.start()
        return port
    }
}
