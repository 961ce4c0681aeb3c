package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

/**
 * Drive storage quota; the API sends the byte counts as int64 strings, and limit is absent for
 * unlimited storage.
 */
@Serializable
data class GoogleStorageQuota(
    val limit: String? = null,
    val usage: String? = null,
    val usageInDrive: String? = null,
    val usageInDriveTrash: String? = null,
)
