/*
 * Holds an entry's id, name and two path forms, read from JSON.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to an empty string, so a key absent from the JSON still decodes.
 */
@Serializable
data class Metadata(
    val id: String = "",
    val name: String = "",
    @SerialName("path_display")
    val pathDisplay: String = "",
    @SerialName("path_lower")
    val pathLower: String = ""
)
