/*
 * Runs a loopback HTTP listener that takes an OAuth redirect, checks its state against
 * expectedState and passes the authorization code on. listen builds the route through
 * createServer, starts it, and records the port actually bound. It tries customPort and the ten
 * ports after it, or lets the system pick a port when customPort is null. stopServer closes the
 * server only after listen has succeeded. The handler launches onSuccess or onFailure on a
 * Default-dispatcher scope, so the HTTP response does not wait for either callback.
 */
package com.evrinor.common

import com.evrinor.utils.logging.LoggerFactory
import io.javalin.Javalin
import io.javalin.apibuilder.ApiBuilder.get
import io.javalin.apibuilder.ApiBuilder.path
import io.javalin.http.HttpStatus
import io.javalin.util.JavalinBindException
import java.net.BindException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SimpleLocalhostTokenReceiverServerJavalin(
    val expectedState: String,
    val customPort: UInt? = null,
    val onSuccess: suspend (oauthCode: String, port: Int) -> Unit = { _, _ -> },
    val onFailure: suspend (TokenReceiverServerErrors) -> Unit
) {
    val logger = LoggerFactory.createLogger("OAuthReceiverLogger")
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    private lateinit var server : Javalin


    private var serverCreated = false
    private var serverListening = false

    private var portAttemptCount = 0


    // Stays -1 until listen stores the bound port, and onSuccess receives this value.
    private var port : Int = -1


    fun stopServer() {
        logger.debug("Stopping server $port")
        // This guard keeps a call made before listen, or a second call, from touching the
        // uninitialized lateinit server or closing it twice.
        if (serverListening) {
            this.server.close()
            serverListening = false
            logger.debug("Server stopped")
        } else {
            logger.debug("Server not listening")
        }
    }

    fun createServer(customRedirect: String? = null): Javalin {

        val serverBuilder = Javalin.create {
        }.routes {
            path("/") {
                get { ctx ->
                    val request = ctx.req()
                    val query = request.queryString
                    logger.debug("Request $request")
                    logger.debug("Query present: ${query != null}")

                    // A redirect without a code is reported as a failure and gets no response
                    // body.
                    if (ctx.queryParam("code") == null) {
                        coroutineScope.launch {
                            onFailure(InvalidResponseFromOAuthServer())
                        }
                        return@get
                    }
                    val codeParam = ctx.queryParam("code")!!
                    val stateParam = ctx.queryParam("state")!!
                    println("Code param received")
                    // A mismatched state gets the same error as a missing code, and the code is
                    // not passed on.
                    if (stateParam != expectedState) {
                        coroutineScope.launch {
                            onFailure(InvalidResponseFromOAuthServer())
                        }
                        return@get
                    }
                    coroutineScope.launch {
                        onSuccess(codeParam, port)
                    }
                    // With customRedirect the browser gets a 307 to it; otherwise it gets a plain
                    // text page.
                    customRedirect?.let {
                        ctx.redirect(it, HttpStatus.TEMPORARY_REDIRECT)
                    } ?: kotlin.run {
                        ctx.result("You can close this tab now and return to Memento application")
                    }
                }
            }
        }
        return serverBuilder
    }

    fun listen(customRedirect: String? = null): Int {
        logger.debug("Creating redirect receiver server $port ${portAttemptCount}")

        // Cleared once a server has started on one of the ports in the range
        var retry = true
        customPort?.let { initialPort ->
            val lastPort = initialPort + 10u
            var tempPort = initialPort
            while (tempPort <= lastPort && retry) {
                try {
                    server = createServer(customRedirect)
                        .start("127.0.0.1", tempPort.toInt())
                    retry = false
                } catch (exception: JavalinBindException) {
                    logger.debug("Failed starting server, javalin $exception")
                    // Either bind exception moves on to the next port. After the last port fails,
                    // a RuntimeException ends listen before port or the flags are set.
                    tempPort++
                    if (tempPort > lastPort) {
                        throw RuntimeException("No free ports in range.")
                    }
                } catch (exception: BindException) {
                    logger.debug("Failed starting server, bind $exception")
                    tempPort++
                    if (tempPort > lastPort) {
                        throw RuntimeException("No free ports in range.")
                    }
                }
            }

        } ?: kotlin.run {
            server = createServer(customRedirect)
                .start("127.0.0.1", 0) //random port, loopback only
        }

        // The port is read back from the server because with port 0 the chosen number is known
        // only after start.
        port = server.port()
        serverCreated = true
        logger.debug("Started server port $port")
        // This flag is set last, so stopServer closes only a server that actually started.
        serverListening = true
        return port
    }
}
