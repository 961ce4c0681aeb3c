/*
 * Describes the serializable body of a search request: a required query plus optional
 * field-matching and search settings.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DropboxSearchRequest(
    @SerialName("match_field_options")
    val matchFieldOptions: MatchFieldOptions? = null,
    val options: SearchOptions? = null,
    val query: String
)
