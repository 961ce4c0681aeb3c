/*
 * Caps each request at 60 000 ms, one minute from sending to the full response.
 */
package com.evrinor.common.client.reporting

import io.ktor.client.plugins.HttpTimeout

internal object AcraTimeoutConfig : Function1<HttpTimeout.HttpTimeoutCapabilityConfiguration, Unit> {
    override fun invoke(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        config.requestTimeoutMillis = 60_000
    }
}
