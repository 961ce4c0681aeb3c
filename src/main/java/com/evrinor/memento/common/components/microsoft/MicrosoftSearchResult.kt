/*
 * Holds an optional click telemetry URL string for kotlinx.serialization; a missing field decodes
 * as null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftSearchResult(
    val onClickTelemetryUrl: String? = null,
)
