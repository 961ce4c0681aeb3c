/*
 * Plugs the reporter's Json instance into a Ktor client's content negotiation setup.
 */
package com.evrinor.common.client.components

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

class AnalyticsContentNegotiationConfigurer(private val reporter: AnalyticsReporter): (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        // Bodies are then converted with that same Json configuration.
        config.json(json = reporter.analyticsJson)
    }
}
