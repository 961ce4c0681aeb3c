package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for listing a folder; SerialName maps each field to its snake_case JSON key.
 * Defaults: recursive false lists one level only, and an empty path means the root folder; the path
 * is always sent, as Dropbox requires it.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class DropBoxListFilesParameters (
        @SerialName("include_deleted")
        val includeDeleted : Boolean = false,
        @SerialName("include_has_explicit_shared_members")
        val includeHasExplicitSharedMembers : Boolean = true,
        @SerialName("include_media_info")
        val includeMediaInfo : Boolean = false,
        @SerialName("include_mounted_folders")
        val includeMountedFolders : Boolean = false,
        @SerialName("include_non_downloadable_files")
        val includeNonDownloadableFiles : Boolean = true,
        @SerialName("path")
        @EncodeDefault
        val path : String = "",
        @SerialName("recursive")
        val recursive : Boolean = false

)
