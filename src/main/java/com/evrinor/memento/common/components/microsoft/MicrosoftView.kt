/*
 * Serializable view settings: missing sort fields default to name and ascending, and a missing
 * view type defaults to null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftView(
    val sortBy: String? = "name",
    val sortOrder: String? = "ascending",
    val viewType: String? = null
)
