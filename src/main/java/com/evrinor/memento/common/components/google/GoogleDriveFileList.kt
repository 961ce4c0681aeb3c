/*
 * Serializable list of drive files plus optional paging and search metadata; only files has no
 * default value.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleDriveFileList(
    val files: List<GoogleDriveFile>?,
    val incompleteSearch: Boolean? = null,
    val kind: String? = null,
    val nextPageToken: String? = null
)
