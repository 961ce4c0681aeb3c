package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so the folder facet of a shared item (which has no value) decodes
 * too.
 */
@Serializable
data class MicrosoftFolder(
    @SerialName("@odata.context")
    val odataContext: String? = null,
    @SerialName("@odata.count")
    val odataCount: Int? = null,
    @SerialName("value")
    val value: List<MicrosoftFileItem>? = null
)
