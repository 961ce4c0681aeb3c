package com.evrinor.common.client.reporting

import io.ktor.client.request.HttpRequestBuilder

/**
 * Matches requests addressed to the crash report host.
 */
internal object AcraLighthouseHostFilter : Function1<HttpRequestBuilder, Boolean> {
    override fun invoke(requestBuilder: HttpRequestBuilder): Boolean {
        // Exact comparison: subdomains don't match; port and path are ignored.
        return requestBuilder.url.host == "crash-reports.example"
    }
}
