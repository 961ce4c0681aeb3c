package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

/**
 * What the user may do with a Drive file; every field defaults to null, so decoding succeeds when
 * any key is absent.
 */
@Serializable
data class GoogleDriveCapabilities(
    val canAddChildren: Boolean? = null,
    val canCopy: Boolean? = null,
    val canDelete: Boolean? = null,
    val canDownload: Boolean? = null,
    val canEdit: Boolean? = null,
    val canRename: Boolean? = null,
    val canShare: Boolean? = null,
    val canTrash: Boolean? = null,
)
