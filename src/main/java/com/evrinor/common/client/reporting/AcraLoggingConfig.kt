/*
 * Sends all HTTP traffic, headers and bodies included, to the shared reporter logger, masking the
 * Authorization header's value.
 */
package com.evrinor.common.client.reporting

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.HttpHeaders

internal object AcraLoggingConfig : Function1<Logging.Config, Unit> {
    override fun invoke(config: Logging.Config) {
        config.logger = CommonAcraReporter.httpClientLogger
        config.level = LogLevel.ALL
        config.sanitizeHeader { header -> header == HttpHeaders.Authorization }
    }
}
