/*
 * Turns exceptions from the Ktor HTTP client into the app's common exception types. Connection,
 * timeout, TLS and socket failures become a network exception that carries the original message
 * and cause. Other IO errors become a network exception whose message starts with "IOException".
 * An HTTP 429 response becomes a throttling error, and anything else is returned unchanged.
 */
package com.evrinor.common.util

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.HttpStatusCode
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.HttpRetryException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.channels.UnresolvedAddressException
import javax.net.ssl.SSLHandshakeException

@PublishedApi
internal object PlatformKtorExceptionHandler {
    fun handleClientException(exception: Exception): Exception {
        // Branch order matters here. Socket, EOF, SSL and connect exceptions are IOException
        // subtypes, so they must match before the general IOException branch.
        return when (exception) {
            is UnresolvedAddressException,
            is SocketException,
            is HttpRequestTimeoutException,
            is SocketTimeoutException,
            is SSLHandshakeException,
            is HttpRetryException,
            is EOFException,
            is ConnectTimeoutException,
            is ConnectException -> CommonClientException.NetworkException(
                exception.message ?: EvriNorStrings.commonExceptionStrings.checkNetwork,
                exception
            )
            is IOException -> {
                retryLogger.debug("IOException in handle client exception")
                // This branch attaches only the message text, not the original exception as cause.
                CommonClientException.NetworkException(
                    "IOException: ${exception.message ?: EvriNorStrings.commonExceptionStrings.checkNetwork}"
                )
            }
            is ClientRequestException -> if (exception.response.status == HttpStatusCode.TooManyRequests) {
                CommonServerException.ServerThrottling
            } else {
                // Other client-error responses pass through as thrown.
                exception
            }
            else -> exception
        }
    }
}
