/*
 * Reads the Dropbox union tag from the ".tag" key, and an absent key leaves tag empty.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatchType(
    @SerialName(".tag")
    val tag: String = ""
)
