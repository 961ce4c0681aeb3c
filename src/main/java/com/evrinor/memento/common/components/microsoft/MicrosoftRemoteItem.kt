/*
 * Holds one remote item decoded by kotlinx.serialization; every property is nullable and defaults
 * to null, so keys missing from the input decode as null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * Property names must match the serialized keys exactly, because no SerialName annotations rename
 * them.
 */
@Serializable
data class MicrosoftRemoteItem(
    val createdBy: MicrosoftCreatedBy? = null,
    val file: MicrosoftFile? = null,
    val fileSystemInfo: MicrosoftFileSystemInfo? = null,
    val folder: MicrosoftFolder? = null,
    val id: String? = null,
    val lastModifiedBy: MicrosoftLastModifiedBy? = null,
    val lastModifiedDateTime: String? = null,
    val name: String? = null,
    val parentReference: MicrosoftParentReference? = null,
    val shared: MicrosoftShared? = null,
    val size: Long? = null,
    val webUrl: String? = null
)
