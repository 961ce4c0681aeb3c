/*
 * Serializable pairing of a search result with a tag string, read from the JSON keys "metadata"
 * and ".tag".
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DropboxSearchMetadata(

    @SerialName("metadata")
    val result : DropboxSearchResult = DropboxSearchResult(),
    @SerialName(".tag")
    val tag : String = ""
)
