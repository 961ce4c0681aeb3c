/*
 * Holds one file record, with nested creator, modifier, parent, reaction and thumbnail values, as
 * a serializable data class; each property is nullable and defaults to null, so any subset of
 * fields can be set or decoded.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * The serialization plugin builds the serializer from the constructor, and because every parameter
 * has a default, a key missing from the input decodes to null instead of raising a missing-field
 * error.
 */
@Serializable
data class MicrosoftFile(
    val cTag: String? = null,
    val createdBy: MicrosoftCreatedBy? = null,
    val createdDateTime: String? = null,
    val eTag: String? = null,
    val file: MicrosoftFileFacet? = null,
    val fileSystemInfo: MicrosoftFileSystemInfo? = null,
    val id: String? = null,
    val items: List<MicrosoftFileItem>? = null,
    val lastModifiedBy: MicrosoftLastModifiedBy? = null,
    val lastModifiedDateTime: String? = null,
    val lenses: List<String>? = null,
    val name: String? = null,
    val parentReference: MicrosoftParentReference? = null,
    val reactions: MicrosoftReactions? = null,
    val size: Long? = null,
    val tags: List<String>? = null,
    val thumbnails: List<MicrosoftThumbnail>? = null,
    val webUrl: String? = null
)
