/*
 * Makes a Json builder write properties even when they hold default values.
 */
package com.evrinor.common.client.components

import kotlinx.serialization.json.JsonBuilder

object AnalyticsJsonBuilderConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.encodeDefaults = true
    }

}
