/*
 * Holds five name forms decoded from JSON, with snake_case keys mapped to camelCase properties
 * through SerialName.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to an empty string when its key is absent.
 */
@Serializable
data class Name(
    @SerialName("abbreviated_name")
    val abbreviatedName: String = "",
    @SerialName("display_name")
    val displayName: String = "",
    @SerialName("familiar_name")
    val familiarName: String = "",
    @SerialName("given_name")
    val givenName: String = "",
    val surname: String = ""
)
