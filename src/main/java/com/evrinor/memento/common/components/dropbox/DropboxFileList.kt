/*
 * Serializable page of DropboxEntry items plus a cursor; absent fields take their defaults, and
 * has_more maps to hasMore.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DropboxFileList(
    val cursor: String = "",
    val entries: List<DropboxEntry> = listOf(),
    @SerialName("has_more")
    val hasMore: Boolean? = null,
)
