/*
 * Points a Ktor client's logging plugin at the reporter's logger.
 */
package com.evrinor.common.client.components

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging

class AnalyticsLoggingConfigurer (private val reporter: AnalyticsReporter) : (Logging.Config) -> Unit {
    override fun invoke(config: Logging.Config) {
        config.logger = reporter.analyticsLogger
        // ALL logs headers and bodies as well as request lines.
        config.level = LogLevel.ALL
    }
}
