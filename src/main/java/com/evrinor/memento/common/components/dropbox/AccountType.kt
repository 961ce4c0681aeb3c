/*
 * Serializable Dropbox account type, read from the JSON ".tag" field and defaulting to empty.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountType(
    @SerialName(".tag") val tag : String = ""
)
