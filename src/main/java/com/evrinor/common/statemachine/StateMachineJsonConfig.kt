/*
 * Json builder settings held as a function object, so they can be passed wherever a JsonBuilder
 * configuration lambda is expected.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.serialization.serializationModuleCollection
import kotlinx.serialization.json.JsonBuilder

internal object StateMachineJsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(
        json: JsonBuilder
    ) {
        // Lets maps with non-primitive keys be encoded.
        json.allowStructuredMapKeys = true
        // Properties are written even when they equal their default values.
        json.encodeDefaults = true
        json.serializersModule = serializationModuleCollection
    }
}
