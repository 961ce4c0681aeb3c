/*
 * Maps a JSON response that wraps a list of MicrosoftDrive entries under the "value" key.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys leave both fields null rather than empty.
 */
@Serializable
internal data class MicrosoftDriveList(
    @SerialName("@odata.context") val odataContext: String? = null,
    @SerialName("value") val value: List<MicrosoftDrive>? = null,
)
