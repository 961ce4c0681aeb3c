package com.evrinor.common.client.reporting

import com.evrinor.common.deployment.AcraKeys
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.Url

/**
 * Matches requests addressed to the crash report host.
 */
internal object AcraLighthouseHostFilter : Function1<HttpRequestBuilder, Boolean> {
    override fun invoke(requestBuilder: HttpRequestBuilder): Boolean {
        // Exact comparison with the host of the report URL setting: subdomains don't match; port
        // and path are ignored.
        return requestBuilder.url.host == Url(AcraKeys.reportUrl).host
    }
}
