package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * value has no default, so deserialization fails if the key is absent; an explicit null is
 * accepted.
 */
@Serializable
data class MicrosoftFolder(
    @SerialName("@odata.context")
    val odataContext: String? = null,
    @SerialName("@odata.count")
    val odataCount: Int? = null,
    @SerialName("value")
    val value: List<MicrosoftFileItem>?
)
