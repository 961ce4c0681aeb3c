package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any key may be absent when decoding; nextLink is the URL of the
 * next page, if any.
 */
@Serializable
data class MicrosoftFileList(
    @SerialName("@odata.context")
    val odataContext: String? = null,
    val value: List<MicrosoftFileItem>? = null,
    @SerialName("@odata.nextLink")
    val nextLink: String? = null
)
