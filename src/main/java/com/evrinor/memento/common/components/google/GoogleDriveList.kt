package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

/**
 * One page of the user's shared drives.
 */
@Serializable
data class GoogleDriveList(
    val drives: List<GoogleDrive>? = null,
    val kind: String? = null,
    val nextPageToken: String? = null,
)
