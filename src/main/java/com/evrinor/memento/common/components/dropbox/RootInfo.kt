/*
 * Carries home and root namespace ids and a tag read from the ".tag" key, each empty when absent
 * from the input.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RootInfo(
    @SerialName("home_namespace_id") val homeNamespaceId: String = "",
    @SerialName("root_namespace_id") val rootNamespaceId: String = "",
    @SerialName(".tag") val tag: String = ""
)
