/*
 * Holds namespace identifiers that kotlinx.serialization decodes from JSON.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The tag field reads the literal ".tag" key, and absent keys give empty strings.
 */
@Serializable
data class RootInfo(
    @SerialName("home_namespace_id")
    val homeNamespaceId: String = "",
    @SerialName("root_namespace_id")
    val rootNamespaceId: String = "",
    @SerialName(".tag")
    val tag: String = ""
)
