/*
 * Holds a file's created and last-modified timestamps as strings; only createdDateTime has a
 * default.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftFileSystemInfo(
    val createdDateTime: String? = null,
    val lastModifiedDateTime: String?
)
