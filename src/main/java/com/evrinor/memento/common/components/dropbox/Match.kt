/*
 * Holds one Dropbox search hit, pairing its match type with its metadata; either one falls back to
 * an empty instance when its JSON key is missing.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Match(
    @SerialName("match_type")
    val matchType: MatchType = MatchType(),
    val metadata: DropboxSearchMetadata = DropboxSearchMetadata()
)
