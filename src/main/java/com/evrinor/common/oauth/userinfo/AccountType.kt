/*
 * Holds an account type read from the ".tag" key when serialized.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountType(
    @SerialName(".tag")
    val tag: String = ""
)
