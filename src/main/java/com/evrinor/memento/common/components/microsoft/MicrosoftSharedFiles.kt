/*
 * Holds a decoded OData JSON response whose value array lists shared items.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so a response missing either key still deserializes.
 */
@Serializable
data class MicrosoftSharedFiles(
    @SerialName("@odata.context")
    val odataContext: String? = null,
    val value: List<MicrosoftSharedItem>? = null
)
