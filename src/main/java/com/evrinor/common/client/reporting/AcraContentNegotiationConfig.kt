/*
 * Registers a JSON converter for the HTTP client's content negotiation, using a Json instance
 * whose settings come from AcraJsonBuilderConfig.
 */
package com.evrinor.common.client.reporting

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object AcraContentNegotiationConfig : Function1<ContentNegotiation.Config, Unit> {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json(
            Json(
                builderAction = AcraJsonBuilderConfig
            )
        )
    }
}
