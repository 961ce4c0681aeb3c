/*
 * Maps one Dropbox metadata JSON object onto a Kotlin value with kotlinx.serialization, with
 * SerialName tying snake_case keys such as path_lower to camelCase properties.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an object missing any key still decodes: absent ids, names and
 * paths become empty strings, and other absent fields become null or an empty list.
 */
@Serializable
data class DropboxEntry(
    @SerialName("client_modified")val clientModified: String? = null,
    @SerialName("content_hash") val contentHash: String? = null,
    @SerialName("file_lock_info")val fileLockInfo: FileLockInfo? = null,
    @SerialName("has_explicit_shared_members")val hasExplicitSharedMembers: Boolean? = null,
    val id: String = "",
    @SerialName("is_downloadable") val isDownloadable: Boolean? = null,
    val name: String = "",
    @SerialName("path_display")val pathDisplay: String = "",
    @SerialName("path_lower")val pathLower: String = "",
    @SerialName("property_groups")val propertyGroups: List<PropertyGroup> = emptyList(),
    val rev: String? = null,
    @SerialName("server_modified")val serverModified: String? = null,
    @SerialName("sharing_info") val sharingInfo: SharingInfo? = null,
    val size: Long? = null,
    @SerialName(".tag") val tag: String = ""
)
