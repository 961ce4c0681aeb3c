/*
 * Sets how client JSON is handled and uses the shared serializers module.
 */
package com.evrinor.common.client.components

import com.evrinor.common.serialization.serializationModuleCollection
import kotlinx.serialization.json.JsonBuilder

object KtorClientJsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.allowStructuredMapKeys = true
        builder.serializersModule = serializationModuleCollection
        // Input fields with no matching property are dropped instead of raising an error.
        builder.ignoreUnknownKeys = true
    }
}
