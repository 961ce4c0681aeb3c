/*
 * Rewrites an identity-server URL so it targets the identity-chain endpoint on whichever server
 * the current request goes to.
 */
package com.evrinor.identity.client.common.component

import com.evrinor.identity.common.endpoints.IdentityServerEndpoints

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.path

/**
 * Instances are called like a two-argument function; the request given here supplies the address
 * and only the first builder is changed.
 */
internal class IdentityChainUrlOnRequestHost(
    val request: HttpRequestBuilder,
) : (URLBuilder, URLBuilder) -> Unit {
    /**
     * Points the identity server URL at the same host, port and protocol as the outgoing request,
     * so the chain endpoint is always reached on the server being called.
     */
    override fun invoke(identityServerBuilder: URLBuilder, urlBuilder: URLBuilder) {
        // Host, port and protocol are copied one by one, so a request to host h on port 8443 over
        // HTTPS yields an identity URL on h, port 8443, HTTPS.
        identityServerBuilder.host = request.url.host
        identityServerBuilder.port = request.url.port
        identityServerBuilder.protocol = request.url.protocol
        // Only the path differs from the request URL: it is set to the identity-chain endpoint.
        identityServerBuilder.path(IdentityServerEndpoints.IdentityChainEndpoints.provideIdentityChainWithValidTicket.complete)
    }
}
