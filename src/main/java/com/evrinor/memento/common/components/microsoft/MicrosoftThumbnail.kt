package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * Fields other than small may be omitted when decoding and then become null.
 */
@Serializable
data class MicrosoftThumbnail(
    val id: String? = null,
    val large: MicrosoftLarge? = null,
    val medium: MicrosoftMedium? = null,
    // No default: the field must be present when decoding, though its value may be null.
    val small: MicrosoftSmall?
)
