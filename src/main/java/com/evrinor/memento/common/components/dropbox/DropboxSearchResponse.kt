/*
 * Holds one decoded page of search results: the matches found and whether more results remain.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DropboxSearchResponse(
    @SerialName("has_more")
    val hasMore: Boolean = false,
    val matches: List<Match> = emptyList()
)
