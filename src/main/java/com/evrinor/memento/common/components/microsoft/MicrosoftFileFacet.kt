/*
 * Serializable JSON facet that describes a file by its hashes and MIME type.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are optional and stay null when the key is absent.
 */
@Serializable
data class MicrosoftFileFacet(
    @SerialName("hashes") val hashes: MicrosoftHashes? = null,
    @SerialName("mimeType") val mimeType: String? = null,
)
