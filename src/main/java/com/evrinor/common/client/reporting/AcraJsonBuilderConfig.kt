/*
 * Makes Json write properties even when they still hold their default values.
 */
package com.evrinor.common.client.reporting

import kotlinx.serialization.json.JsonBuilder

internal object AcraJsonBuilderConfig : Function1<JsonBuilder, Unit> {
    override fun invoke(config: JsonBuilder) {
        config.encodeDefaults = true
    }
}
