package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be absent when decoding.
 */
@Serializable
data class MicrosoftFileList(
    @SerialName("@odata.context")
    val odataContext: String? = null,
    val value: List<MicrosoftFileItem>? = null
)
