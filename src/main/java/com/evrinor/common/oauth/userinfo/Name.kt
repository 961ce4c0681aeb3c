/*
 * Holds name parts that kotlinx.serialization decodes from snake_case JSON keys.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so a missing key still decodes.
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
    @SerialName("surname")
    val surname: String = ""
)
