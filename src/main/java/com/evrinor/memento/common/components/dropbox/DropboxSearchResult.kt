/*
 * Holds one entry decoded from Dropbox API JSON, mapping its snake_case keys onto camelCase
 * properties.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that lacks a key still decodes: missing text becomes an
 * empty string, a missing flag becomes false, and clientModified and size stay null.
 */
@Serializable
data class DropboxSearchResult(
    @SerialName("client_modified")
    val clientModified: String? = null,
    @SerialName("content_hash")
    val contentHash: String = "",
    @SerialName("id")
    val id: String = "",
    @SerialName("is_downloadable")
    val isDownloadable: Boolean = false,
    @SerialName("name")
    val name: String = "",
    @SerialName("path_display")
    val pathDisplay: String = "",
    @SerialName("path_lower")
    val pathLower: String = "",
    @SerialName("rev")
    val rev: String = "",
    @SerialName("server_modified")
    val serverModified: String = "",
    @SerialName("size")
    val size: Long? = null,
    @SerialName(".tag")
    val tag: String = ""
)
