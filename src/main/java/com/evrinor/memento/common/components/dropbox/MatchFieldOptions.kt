/*
 * Carries the include_highlights flag, which is false by default; Json leaves it out of the output
 * unless encodeDefaults is turned on.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatchFieldOptions(
    @SerialName("include_highlights")
    val includeHighlights: Boolean = false
)
