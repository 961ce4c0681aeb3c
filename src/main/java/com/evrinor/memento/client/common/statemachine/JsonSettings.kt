/*
 * Configures a JsonBuilder with the shared serializers module and lenient handling of keys.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.serialization.serializationModuleCollection

import kotlinx.serialization.json.JsonBuilder

internal object JsonSettings : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        json.allowStructuredMapKeys = true
        json.serializersModule = serializationModuleCollection
        // Fields in incoming JSON that have no matching property are skipped rather than failing
        // decoding.
        json.ignoreUnknownKeys = true
    }
}
